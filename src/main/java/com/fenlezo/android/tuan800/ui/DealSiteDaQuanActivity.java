/*
 * Shows the site list, combining sites cached in preferences with sites fetched from the network.
 * Each onResume first reads the cached list under "sites" into sites, then sends an http.get
 * request whose URL buildUrl assembles from params. The response reaches onSitesLoaded, where
 * markFavoritesFirst flags the cached sites as favorites and places them ahead of the fetched ones
 * before the adapter is refreshed and the progress bar hidden. A typed query is not filtered here
 * but passed as the "keywords" extra to the search result screen.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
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
 * Lists group-buying sites with the saved favorite sites placed first. The raw JSON of a get_sites
 * request arrives through onDataResponse. Search is handed off to DealSiteSearchResult.
 */
public class DealSiteDaQuanActivity extends BaseActivity implements
        View.OnClickListener, IConsumer {

    Context context;
    private BaseCustomTitleView titleView;
    private EditText searchInput;
    private Button searchButton;
    private ListView listView;
    private ProgressBar progressBar;
    DealSitesAdapter adapter;
    /**
     * Cached sites parsed from preferences. markFavoritesFirst reads them as the favorites to put
     * first, and it marks these Site objects as favorites.
     */
    private ArrayList sites;
    /**
     * Query parameters for buildUrl. put overwrites an existing key, so the "pageset" set on every
     * request never repeats in the URL.
     */
    private HashMap params;

    /**
     * Gates log; while false, log prints nothing.
     */
    private boolean debug = false;
    /**
     * Set true when a search starts and false in onStop.
     */
    boolean searching = false;

    @Override
    public void onDataResponse(String result) {
        onSitesLoaded(result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_deal_site_da_quan);
        context = this;
        initViews();
        setListeners();
    }

    final void log(String message) {
        if (debug) {
            System.out.println("[Deal Site]----> " + message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the cache read and the network request run on every resume.
        loadSites();
    }

    private void initViews() {
        sites = new ArrayList();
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

    private void setListeners() {
        titleView.setTitle("团购站大全", false);
        titleView.setActionUpListener(this);
        searchInput.setOnKeyListener(new SiteSearchKeyListener(this));
        searchButton.setOnClickListener(this);
        listView.setOnItemClickListener(new SiteItemClickListener(this));
    }

    /**
     * 获取站点列表，先从缓存中获取，再请求网络
     */
    private void loadSites() {
        loadCachedSites();
        requestSites();
    }

    /**
     * 加载缓存的站点列表
     */
    private void loadCachedSites() {
        String sitesJson = PreferencesUtils.getString("sites");
        // When parsing gives null, sites keeps its previous value, which starts as the empty list
        // from initViews.
        if ((ArrayList) SiteParser.parserAllSite(sitesJson) != null) {
            sites = null;
            sites = (ArrayList) SiteParser.parserAllSite(sitesJson);
        }
    }

    protected String buildUrl() {
        // The base URL ends with '?' and each pair is prefixed with '&', so a single parameter
        // yields "...get_sites?&pageset=20".
        String url = "http://m.api.shop.example/mobile_api/android/get_sites?";
        for (Iterator it = params.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            url += "&" + key + "=" + (String) params.get(key);
        }
        log("url = " + url);
        return url;
    }

    @Override
    protected void onStop() {
        super.onStop();
        searching = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_title_back:
            finish();
            break;

        case R.id.img_deal_site_daquan_search_id:
            search();
            break;
        }

    }

    /**
     * An empty query shows a toast and stays on this screen. Otherwise the query opens the search
     * result screen and the soft keyboard is hidden.
     */
    final void search() {
        searching = true;
        String queryString = searchInput.getText().toString();
        // 过滤为空的情况
        if (StringUtil.isEmpty(queryString)) {
            CommonUtils.showToastMessage(context, "请输入关键字");
        } else {
            Intent siteSearch = new Intent(context, DealSiteSearchResult.class);
            siteSearch.putExtra("keywords", queryString);
            startActivity(siteSearch);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void requestSites() {
        DataRequest request = null;
        params.put("pageset", "20");
        request = DataRequest.create("http.get");
        // This activity is the request's consumer, so the result arrives in onDataResponse and a
        // failure in onDataError.
        request.setConsumer(this).setArgs(new Object[] { this.buildUrl() }).execute();
    }

    public void onSitesLoaded(String json) {
        // A null parse result becomes an empty list. The toast then fires, but the list is still
        // shown with any cached favorites.
        ArrayList siteResult = (ArrayList) SiteParser.parserAllSite(json);
        if (siteResult == null) {
            siteResult = new ArrayList();
        }
        if (siteResult.size() < 1) {
            CommonUtils.showToastMessage(context, "你搜索的团购站不存在!");
        }
        ArrayList orderedSites = markFavoritesFirst(siteResult);
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        adapter.setList(orderedSites);
        adapter.notifyDataSetChanged();
    }

    /**
     * For each cached site, a fetched site with the same id is removed from the results, flagged
     * and used. If none matches, the cached site itself is flagged and used. Each favorite is
     * inserted at index 0, so favorites come out in reverse cache order. Example: cached [A, C]
     * and fetched [B, C, D] give favorites [C, A] and remaining [B, D], and the result is [C, A,
     * B, D]. The passed list is modified in place and returned.
     */
    private ArrayList markFavoritesFirst(ArrayList siteResult) {
        ArrayList favorites = new ArrayList();
        for (Iterator i = sites.iterator(); i.hasNext();) {
            ArrayList results = siteResult;
            boolean check = false;

            Site site = (Site) i.next();

            for (Iterator iterator = results.iterator(); iterator.hasNext();) {
                Site result = (Site) iterator.next();
                if (result.getId().equals(site.getId())) {
                    iterator.remove();
                    result.setFavorite(true);
                    favorites.add(0, result);
                    check = true;
                    break;
                } else {
                    // Only the final value matters: the inner loop breaks as soon as an id
                    // matches.
                    check = false;
                }
            }

            if (!check) {
                site.setFavorite(true);
                favorites.add(0, site);
            }
        }
        siteResult.addAll(0, favorites);
        return siteResult;
    }

    @Override
    public void onDataError(String url, Throwable error) {
        // Any failure while hiding the progress bar or showing the toast is printed, not rethrown.
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            CommonUtils.showToastMessage(this, getString(R.string.app_net_crabs));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 输入框里按回车：搜索 */
    static class SiteSearchKeyListener implements View.OnKeyListener {
        private final DealSiteDaQuanActivity activity;

        SiteSearchKeyListener(DealSiteDaQuanActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Non-Enter keys are left unconsumed so typing works normally.
            if (keyCode != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            // Enter is consumed on both down and up, but search runs only on up, so one press
            // searches once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                activity.search();
            }
            return true;
        }
    }

    /** 点团购站：打开该站的团购 */
    static class SiteItemClickListener implements AdapterView.OnItemClickListener {
        private final DealSiteDaQuanActivity activity;

        SiteItemClickListener(DealSiteDaQuanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the adapter's current list, which is the ordered list with
            // favorites first.
            CategorySlideDrawerActivity.invoke(activity, AppConfig.SITE_CATEGORY, activity.adapter.getList().get(position), false, 0);
        }
    }
}
