/*
 * Search screen that shows recent searches or hot keywords while the box is empty, and fetches
 * keyword suggestions while the user types. History is kept as one semicolon-joined string in
 * Preferences under SEARCH_STRING. loadData reads it newest-first into mList, and select appends
 * new terms, opens the category search and closes the screen. One SearchAdapter and the shared
 * mList serve both the history list and the suggestion list, with setListView and isPrompt
 * switching between them. The isSaveList flag decides whether a network response may replace the
 * list, so it only does so after non-empty text was typed.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.KeywordSearchParser;
import com.fenlezo.android.tuan800.ui.adapters.SearchAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.SearchBoxView;
import com.fenlezo.android.tuan800.ui.extendsview.SearchHotKeyView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends BaseContainerActivity implements IConsumer {

    private ListView mListView;
    private ListView mPromptList; //联想ListView
    private TextView mHotBtn;
    private TextView mHistoryBtn;
    private View mHotOrange;
    private View mHistoryOrange;
    private SearchHotKeyView mHotKey;
    private SearchBoxView mSearchBox;
    private SearchAdapter mAdapter;
    private FootView mFootView;
    /**
     * Shared by both lists and passed to the adapter. onDataResponse replaces the instance with
     * parser output, so the adapter is handed the new list each time.
     */
    private ArrayList<String> mList; //搜索历史列表
    private LinearLayout mHistoryHotLayout; //搜索历史热门传统布局
    private static final String SEARCH_STRING = "search_string";
    /**
     * Set true by loadData and false once the box has text, so suggestion responses are only shown
     * while the user is typing.
     */
    private boolean isSaveList; //检查是否保存的标志位

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_search_prompt);
        mHotKey = (SearchHotKeyView) findViewById(R.id.v_search_hot_key);
        mSearchBox = (SearchBoxView) findViewById(R.id.v_search_box);
        mListView = (ListView) findViewById(R.id.lv_search_list);
        mPromptList = (ListView) findViewById(R.id.lv_search_prompt_list);
        mHotBtn = (TextView) findViewById(R.id.tv_search_hot_btn);
        mHistoryBtn = (TextView) findViewById(R.id.tv_search_history_btn);
        mHotOrange = findViewById(R.id.v_search_hot_orange);
        mHistoryOrange = findViewById(R.id.v_search_history_orange);
        mHistoryHotLayout = (LinearLayout) findViewById(R.id.ly_search_history_hot);
        mFootView = new FootView(this);
        mAdapter = new SearchAdapter(this);
        mList = new ArrayList<String>();
        mListView.setSelection(0);
        mPromptList.setSelection(0);
        // The footer is added before setAdapter, which older ListView versions require.
        mListView.addFooterView(mFootView);
        mAdapter.setList(mList);
        mAdapter.setListView(mListView);
        mListView.setAdapter(mAdapter);
        // Both lists share one adapter; setListView and isPrompt tell it which one it is currently
        // feeding.
        mPromptList.setAdapter(mAdapter);
        loadData();
        setListener();
        setSearchKey();
    }

    /**
     * 从其他界面点击搜索栏 传过来的关键字
     */
    private void setSearchKey() {
        if (getIntent() != null) {
            if (!StringUtil.isEmpty(getIntent().getStringExtra("search_key"))) {
                mSearchBox.setSearchDate(getIntent().getStringExtra("search_key"));
            }
        }
    }

    /**
     * 加载历史记录 热门的ListView
     */
    private void loadData() {
        isSaveList = true;
        String time = Preferences.getInstance().get(SEARCH_STRING);
        mSearchBox.getSearchEdit().setFocusable(true);
        mSearchBox.getSearchEdit().setFocusableInTouchMode(true);
        mSearchBox.getSearchEdit().requestFocus();
        // With no saved history, the hot-keyword tab is shown and the history tab is hidden
        // entirely.
        if (StringUtil.isEmpty(time)) {
            showHot();
            mHistoryBtn.setVisibility(View.GONE);
            mHistoryOrange.setVisibility(View.GONE);
        } else {
            mHistoryBtn.setVisibility(View.VISIBLE);
            mHistoryOrange.setVisibility(View.VISIBLE);
            int length;
            if (mList == null) {
                mList = new ArrayList<String>();
            }
            // Each saved entry is appended as ";" + term, so element 0 is the text before the
            // first ';'. The loop below never reads it. For ";a;b;c" the split gives 4 elements,
            // and i runs 1..3 to read c, b, a, newest first.
            String[] timestamps = time.split(";");
            mList.clear();
            // The cap keeps at most 15 entries. With 20 elements, length becomes 16 and i runs
            // 1..15 over the last 15.
            if (timestamps.length > 15) {
                length = 16;
            } else {
                length = timestamps.length;
            }
            for (int i = 1; i < length; i++) {
                mList.add(timestamps[timestamps.length - i]);
            }
            // Re-attach the footer if the list currently has none, and point the adapter back at
            // the history list.
            if (mListView.getFooterViewsCount() < 1) {
                mListView.addFooterView(mFootView);
                mAdapter.setListView(mListView);
            }
            mAdapter.setList(mList);
            // Switch the adapter back to history mode after it may have shown suggestions.
            mAdapter.isPrompt(false);
            mAdapter.notifyDataSetChanged();

        }

    }

    /**
     * 根据输入框输入的字符获取联想请求的url
     */
    private String getUrl() {
        String cid = "" + Settings.getCityId();
        HashMap<String, String> params = new HashMap<String, String>();
        // The typed text is trimmed as the prefix; "rows" asks the service for 10 suggestions.
        params.put("prefix", mSearchBox.getSearchDate().trim());
        params.put("cityId", cid);
        params.put("rows", "10");
        return NetworkConfig.getUrl(NetworkConfig.getNetConfig().KEY_WORD_SEARCH_URL, params);
    }

    /**
     * Highlights the history tab and swaps the hot-keyword grid for the history list. showHot does
     * the reverse.
     */
    private void showHistory() {
        mHistoryOrange.setBackgroundResource(R.color.search_orange);
        mHistoryBtn.setTextColor(getResources().getColor(
                R.color.search_orange));
        mHotOrange.setBackgroundResource(R.color.search_gray);
        mHotBtn.setTextColor(getResources().getColor(R.color.search_text_gray));
        mListView.setVisibility(View.VISIBLE);
        mHotKey.setVisibility(View.GONE);
    }

    private void showHot() {
        mHotOrange.setBackgroundResource(R.color.search_orange);
        mHotBtn.setTextColor(getResources().getColor(R.color.search_orange));
        mHistoryOrange.setBackgroundResource(R.color.search_gray);
        mHistoryBtn.setTextColor(getResources().getColor(
                R.color.search_text_gray));
        mHotKey.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    private void setListener() {
        mListView.setOnItemClickListener(new OnItemClick());
        try {
            mPromptList.setOnItemClickListener(new PromptOnItemClick());
        } catch (Exception e) {
            LogUtil.e(e);
        }
        mHistoryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showHistory();
            }
        });
        mHotBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showHot();
            }
        });
        mHotKey.getSetListener(new SearchHotKeyView.SetListener() {

            @Override
            public void gridItemOnclick(String text) {
                select(text.trim());
            }
        });
        mSearchBox.setOnSearchListener(new SearchBoxView.OnSearchListener() {

            @Override
            public void onSearchBtnClick() {
                // The raw text is passed; select trims it before saving and searching.
                select(mSearchBox.getSearchDate());
            }

            @Override
            public boolean onEditorAction(TextView v, int actionId) {
                boolean isConsumed = false;
                String value = mSearchBox.getSearchDate();
                // Only the Done action with non-empty text is handled. Returning false otherwise
                // leaves the key to default editor handling.
                if (!StringUtil.isEmpty(value)) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) v
                                .getContext().getSystemService(
                                        INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        select(value);
                        isConsumed = true;
                    }

                }
                return isConsumed;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the box returns to the history and hot view. loadData also sets
                // isSaveList back to true, so a late suggestion response is ignored.
                if (StringUtil.isEmpty(mSearchBox.getSearchDate())) {
                    mPromptList.setVisibility(View.GONE);
                    mHistoryHotLayout.setVisibility(View.VISIBLE);
                    loadData();
                } else {
                    // Any further edit sends a new request. The cache time of 600000 ms lets a
                    // repeated prefix within ten minutes be answered from cache.
                    isSaveList = false;
                    // 发起联想请求
                    DataRequest.create().setConsumer(SearchActivity.this).setCacheTime(600000L).setParams(getUrl()).submit();
                }
            }
        });
        mFootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the footer wipes the stored history string and falls back to the
                // hot-keyword tab.
                Preferences.getInstance().save(SEARCH_STRING, "");
                if (mList == null) {
                    mList = new ArrayList<String>();
                }
                showHot();
                mHistoryBtn.setVisibility(View.GONE);
                mHistoryOrange.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDataResponse(String data) {
        // Runs only in typing mode. The old list is cleared, then the parser's list replaces it as
        // the adapter's data.
        if (!isSaveList && null != mList) {
            mHistoryHotLayout.setVisibility(View.GONE);
            mPromptList.setVisibility(View.VISIBLE);
            mList.clear();
            mList = KeywordSearchParser.getKeywordSearch(data);
            // With no matches, a single 查找“text” entry is shown. PromptOnItemClick recognizes it
            // by its prefix and searches the quoted text.
            if(mList.size()==0){
                mList.add("查找“"+mSearchBox.getSearchDate()+"”");
            }
            mAdapter.setListView(mPromptList);
            mAdapter.setList(mList);
            mAdapter.isPrompt(true);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Errors are ignored, so the current list stays as it is.
     */
    @Override
    public void onDataError(String msg, Throwable e) {

    }

    /**
     * Saves the term to history unless already present, then opens the category search and closes
     * this screen.
     */
    private void select(String strText) {
        // 点击后保存为历史记录
        boolean isDuplicate = false;
        String timestamp = Preferences.getInstance().get(SEARCH_STRING);
        String[] timestamps = timestamp.split(";");
        // Compares every stored entry with the trimmed term. For stored ";a;b", select(" b ")
        // finds a duplicate, so nothing is saved and "b" keeps its old place in the order.
        for (String temp : timestamps) {
            if (temp.equals(strText.trim())) {
                isDuplicate = true;
            }
        }
        if (!isDuplicate) {
            // New terms go to the end, which loadData reads first.
            timestamp += ";" + strText.trim();
            Preferences.getInstance().save(SEARCH_STRING, timestamp);
        }
        // The search runs whether or not the term was newly saved.
        CategorySlideDrawerActivity.searchInvoke(SearchActivity.this, AppConfig.SEARCH_CATEGORY, strText.trim());
        SearchActivity.this.finish();
    }

    /**
     * 联想的点击
     */
    private class PromptOnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                if (mList != null && mList.size() > 0) {
                    // When the fallback entry is present, it is the only item, so the term is
                    // taken from between the curly quotes regardless of position.
                    if (mList.get(0).startsWith("查找")) {
                        String txt = mList.get(0).split("“")[1].split("”")[0].trim();
                        select(txt);
                    } else {
                        // Otherwise the clicked entry is cut at its first '@'. For example
                        // "shoes@12" searches "shoes".
                        String text = mList.get(position).split("@")[0];
                        select(text.trim());
                    }
                }
            } catch (Exception e) {
                // Any parsing or index failure is only logged, and the screen stays open.
                LogUtil.e(e);
            }
        }
    }

    private class OnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                if (mList != null && mList.size() > 0) {
                    // position indexes mList directly, the same list the adapter shows in history
                    // mode.
                    String txt = mList.get(position);
                    select(txt.trim());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates the footer layout into itself; its click listener set in setListener clears
     * history.
     */
    class FootView extends LinearLayout {
        public FootView(Context context) {
            super(context);
            init();
        }

        public void init() {
            LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_search_footview, this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While suggestions are shown (history layout hidden), Back clears the box instead of
            // closing. In both cases the event is consumed.
            if (mHistoryHotLayout.getVisibility() != View.VISIBLE) {
                mSearchBox.setSearchDate("");
            } else {
                SearchActivity.this.finish();
            }
            return true;
        }
        // Keys other than Back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
