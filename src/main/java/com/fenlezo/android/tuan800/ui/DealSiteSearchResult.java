/*
 * Runs a site search against get_sites and shows the results, with the cached favorite sites that
 * match moved to the top. onCreate builds the views and puts the incoming keywords into both the
 * input box and the q parameter. onStart then reloads the favorites from preferences and sends the
 * request, so coming back to the screen repeats the last query. A new search from the box replaces
 * q, shows the progress bar and requests again. Responses reach onSitesLoaded, which parses them,
 * merges the favorites through filterFavorites and refills the adapter. onDataError only hides the
 * progress bar and shows a toast.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseActivity;
import com.fenlezo.android.tuan800.beans.Site;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.parser.SiteParser;
import com.fenlezo.android.tuan800.ui.adapters.DealSitesAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Shows search results for keywords passed in from DealSiteDaQuanActivity, with matching favorite
 * sites moved to the top. It reuses the DaQuan layout and view ids.
 */
public class DealSiteSearchResult extends BaseActivity implements
        View.OnClickListener, IConsumer {

    Context context;
    private BaseCustomTitleView titleView;
    private EditText searchInput;
    private Button searchButton;
    private ListView listView;
    private ProgressBar progressBar;
    DealSitesAdapter adapter;
    /**
     * Favorite sites parsed from the "sites" preference. The list starts empty and is refilled on
     * every onStart.
     */
    private ArrayList favoriteSites;
    /**
     * Holds q and pageset. Values persist between requests, so each request resends the last q.
     */
    private HashMap params;
    private String keywords;

    private boolean debug = false;
    /**
     * Set at the start of every search call, even one with an empty query, and cleared in
     * onSitesLoaded.
     */
    boolean searching = false;

    @Override
    public void onDataResponse(String result) {
        onSitesLoaded(result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The DaQuan layout is shared, so the view ids below come from that layout.
        setContentView(R.layout.layer_deal_site_da_quan);
        context = this;
        initViews();
        // Must follow initViews because it writes into searchInput and params.
        readKeywords();
        setListeners();
    }

    private void log(String message) {
        if (debug) {
            System.out.println("{DealSiteSearch}---> " + message);
        }
    }

    private void initViews() {
        favoriteSites = new ArrayList();
        params = new HashMap();

        titleView = (BaseCustomTitleView) findViewById(R.id.v_deal_site_daquan_title_id);
        searchInput = (EditText) findViewById(R.id.et_deal_site_daquan_search_id);
        searchButton = (Button) findViewById(R.id.img_deal_site_daquan_search_id);
        listView = (ListView) findViewById(R.id.lv_deal_site_daquan_id);
        progressBar = (ProgressBar) findViewById(R.id.pro_deal_site_id);

        adapter = new DealSitesAdapter(context);
        adapter.setListView(listView);
        listView.setAdapter(adapter);
    }

    private void readKeywords() {
        if (getIntent() != null) {
            // The incoming keywords become the first q parameter sent.
            keywords = getIntent().getStringExtra("keywords");
            // The keywords are put into the box so a follow-up search can start from them.
            searchInput.append(keywords);
            params.put("q", keywords);
        }
    }

    private void setListeners() {
        titleView.setTitle("搜索", false);
        titleView.setActionUpListener(this);
        searchInput.setOnKeyListener(new ResultSearchKeyListener(this));
        searchButton.setOnClickListener(this);
        listView.setOnItemClickListener(new ResultItemClickListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, so returning to this screen reloads the favorites and repeats the
        // last query.
        loadFavoriteSites();
        requestSites();
    }

    /**
     * 加载缓存的站点列表
     */
    private void loadFavoriteSites() {
        String sitesJson = PreferencesUtils.getString("sites");
        // If parsing gives null, the previous list stays; on the first start that is the empty
        // list from initViews.
        if ((ArrayList) SiteParser.parserAllSite(sitesJson) != null) {
            favoriteSites = null;
            favoriteSites = (ArrayList) SiteParser.parserAllSite(sitesJson);
        }
    }

    /**
     * An empty query only shows a toast. Otherwise the new query replaces q, and the list stays
     * hidden until onSitesLoaded shows it again.
     */
    final void search() {
        searching = true;
        String queryString = searchInput.getText().toString();
        // 过滤为空的情况
        if (StringUtil.isEmpty(queryString)) {
            CommonUtils.showToastMessage(context, "请输入关键字");
        } else {
            showProgress();
            // put replaces the old q, so only the latest query is sent.
            params.put("q", queryString);
            requestSites();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示加载中
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void requestSites() {
        DataRequest request;
        // Always 20; put overwrites the same key on each request.
        params.put("pageset", "20");
        request = DataRequest.create("http.get");
        // The response comes back to this activity through onDataResponse or onDataError.
        request.setConsumer(this).setArgs(new Object[] { buildUrl() }).execute();
    }

    public void onSitesLoaded(String json) {
        // Clears the flag set by search once a response arrives.
        searching = false;
        ArrayList siteResult = (ArrayList) SiteParser.parserAllSite(json);
        if (siteResult == null) {
            // A null parse is treated as no results, so the empty-result toast shows and the list
            // is cleared.
            siteResult = new ArrayList();
        }
        // 搜索结果为空
        if (siteResult.size() < 1) {
            CommonUtils.showToastMessage(context, "你搜索的团购站不存在!");
        }
        // The merge runs after the empty check. filterFavorites adds no unmatched favorites, so an
        // empty result stays empty.
        ArrayList orderedSites = filterFavorites(siteResult);
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        adapter.setList(orderedSites);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataError(String url, Throwable error) {
        // On failure the list stays hidden and only the error toast is shown.
        progressBar.setVisibility(View.GONE);
        CommonUtils.showToastMessage(context, getString(R.string.app_net_error));
    }

    /**
     * Unlike markFavoritesFirst, only favorites that appear in the results are kept. They are
     * appended in cache order: matched favorites A, B come first as A, B. The inner loop does not
     * stop at a match, so every result sharing a favorite's id is moved.
     */
    private ArrayList filterFavorites(ArrayList searchResults) {
        ArrayList favorites = new ArrayList();
        for (Iterator i = favoriteSites.iterator(); i.hasNext();) {
            Site site = (Site) i.next();
            for (Iterator results = searchResults.iterator(); results.hasNext();) {
                Site result = (Site) results.next();
                // The comparison calls equals on the result's id, so each result needs a non-null
                // id.
                if (result.getId().equals(site.getId())) {
                    results.remove();
                    result.setFavorite(true);
                    favorites.add(result);
                }
            }
        }
        // 两个列表合并
        searchResults.addAll(0, favorites);
        return searchResults;
    }

    protected String buildUrl() {
        String url = "http://m.api.shop.example/mobile_api/android/get_sites?";
        // HashMap order is unspecified, so q and pageset can appear in either order after "?&".
        for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
            String key = it.next();
            // Values are percent-encoded, so a query of "a b" is sent as q=a%20b.
            url += "&" + key + "=" + Uri.encode((String) params.get(key));
        }
        log(url);
        return url;
    }

    @Override
    public void onClick(View v) {
        // Clicks from the title's up action and from the search button both land here and are told
        // apart by view id.
        switch (v.getId()) {
        case R.id.tv_title_back:
            finish();
            break;

        case R.id.img_deal_site_daquan_search_id:
            search();
            break;
        }
    }

    /** 输入框里按回车：搜索 */
    static class ResultSearchKeyListener implements View.OnKeyListener {
        private final DealSiteSearchResult activity;

        ResultSearchKeyListener(DealSiteSearchResult activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode != KeyEvent.KEYCODE_ENTER) {
                // Other keys are not consumed, so normal typing reaches the EditText.
                return false;
            }
            // Enter is consumed on both key down and key up, but only key up searches, so one
            // press runs one search.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                activity.search();
            }
            return true;
        }
    }

    /** 点团购站：打开该站的团购 */
    static class ResultItemClickListener implements AdapterView.OnItemClickListener {
        private final DealSiteSearchResult activity;

        ResultItemClickListener(DealSiteSearchResult activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // No header or footer is added on this screen, so position indexes the adapter list
            // directly.
            CategorySlideDrawerActivity.invoke(activity, AppConfig.SITE_CATEGORY, activity.adapter.getList().get(position), false, 0);
        }
    }
}
