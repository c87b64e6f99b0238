/*
 * Shows up to twelve hot search keywords in a three-column grid and reports the tapped keyword
 * through a SetListener. Construction inflates the layout, binds the adapter to a list this view
 * owns, then loads keywords. If the cached "composite_tag" preference is set, the keywords come
 * from it; otherwise they come from an asynchronous GET to the hot-key URL. Both paths parse the
 * text with CompositeParser and append to that same list before notifying the adapter. A tap that
 * arrives while no listener is set is caught and only printed as a stack trace.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Composite;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.CompositeParser;
import com.fenlezo.android.tuan800.ui.adapters.HotSearchAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchHotKeyView extends LinearLayout {

    private GridView mHotKey;
    private Context mContext;
    private HotSearchAdapter mAdapter;
    private ArrayList<String> mHotKeyList;
    /**
     * Caps the keyword count in both the random and the ordered path of loadHotKey.
     */
    private static final int HOT_SEARCH_NUM = 12;

    private SetListener mSetListener;

    private void debug(String string) {
        LogUtil.d("[---Search---]" + string);
    }

    public SearchHotKeyView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SearchHotKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * The adapter is given mHotKeyList before loading starts, so keywords that loadHotKey appends
     * later land in the list the adapter already holds.
     */
    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.layer_search_deal, this);
        mHotKey = (GridView) findViewById(R.id.gv_search_hot_key);
        mHotKey.setNumColumns(3);
        mAdapter = new HotSearchAdapter(mContext);
        mHotKeyList = new ArrayList<String>();
        mAdapter.setList(mHotKeyList);
        mAdapter.setListView(mHotKey);
        mHotKey.setAdapter(mAdapter);
        loadData();
        setListener();
    }

    private void loadData() {

        // 使用composite_tag来获取热搜
        String tag = Preferences.getInstance().get("composite_tag");
        // A cached tag is parsed at once. Otherwise the network callback acts only on status 200
        // with a non-empty body.
        if (StringUtil.isEmpty(tag)) {
            String url = getUrl();
            ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {
                @Override
                public void onResponse(int statusCode, String result) {
                    if (statusCode == 200) {
                        if (result == null || StringUtil.isEmpty(result))
                            return;
						debug("result = " + result);
                        loadHotKey(result);
                    }
                }
            }, new Object[0]);
        } else {
            loadHotKey(tag);
        }

    }

    /**
     * 搜索热词
     */
    private String getUrl() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mode", "1");
        params.put("platform", "android");
        params.put("product", Config.CLIENT_TAG);
        params.put("trackid", Config.PARTNER_ID);
        params.put("cityid", "" + Settings.getCityId());
        params.put("imgModel", "webp");
        String strUrl = NetworkConfig.getUrl(NetworkConfig.getNetConfig().SEARCH_HOT_KEY_URL, params);
        return strUrl;
    }

    /**
     * Both paths only append to mHotKeyList. The random path also reorders composite.searchArray
     * in place while drawing from it.
     */
    private void loadHotKey(String result) {
        Composite composite = CompositeParser.parseData(result);
        if (composite == null || composite.searchArray == null)
            return;
        String[] strings = composite.searchArray;
        String search_order_rule = composite.searchOrderRule;
        if (strings != null && strings.length > 0) {
            if (!StringUtil.isEmpty(search_order_rule) && search_order_rule.equals("random")) {
                int length;
                if (strings.length > HOT_SEARCH_NUM) {
                    length = HOT_SEARCH_NUM;
                } else {
                    length = strings.length;
                }

                String[] randomStrings = new String[length];
                for (int i = 0; i < length; i++) {
                    // Each draw takes an index in 0..(n-i-2) and then moves the element at n-i-1
                    // into the used slot, so the slot just taken is refilled and the range shrinks
                    // by one. For example, with n = 20 and length = 12, step 0 draws from 0..18
                    // and step 11 draws from 0..7.
                    int index = (int) (Math.random() * (strings.length - i - 1) + 0);
                    randomStrings[i] = strings[index];
                    strings[index] = strings[strings.length - i - 1];
                }
                if (randomStrings.length > 0) {
                    for (String string2 : randomStrings) {
                        mHotKeyList.add(string2);
                    }
                }
            } else {
                // In the ordered path the first keywords are kept in server order, up to
                // HOT_SEARCH_NUM of them; for example, 5 keywords give 5 cells.
                for (int i = 0; i < HOT_SEARCH_NUM && i < strings.length; i++) {
                    mHotKeyList.add(strings[i]);
                }
            }

            if (mHotKeyList != null && mHotKeyList.size() > 0) {
                mAdapter.setList(mHotKeyList);
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    private void setListener() {
        mHotKey.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The grid position indexes mHotKeyList directly, which works because the
                    // adapter shows that same list.
                    mSetListener.gridItemOnclick(mHotKeyList.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface SetListener {
        public void gridItemOnclick(String key);
    }

    /**
     * Stores the receiver for keyword taps, replacing any earlier one.
     */
    public void getSetListener(SetListener setListener) {
        this.mSetListener = setListener;

    }
}
