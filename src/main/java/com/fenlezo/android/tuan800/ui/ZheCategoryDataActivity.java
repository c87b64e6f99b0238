/*
 * Shows a paged, pull-to-refresh list of deals for one category, with a grid panel for choosing
 * the category. Deal loading runs through mPageRequest, a ZheDealRequest that parses each page,
 * and its ZheDealResponse listener, which updates the list, the footer state and the status view.
 * The request URL is rebuilt from mUrlName on every load. The category list is fetched on demand
 * with a one-day cache time, gets a leading entry prepended and then triggers a deal reload;
 * picking a category changes mTagId and mUrlName and reloads. A download banner is shown on data
 * pages when the package in ZHE800_PACKAGE_NAME is not installed.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.ZheCategory;
import com.fenlezo.android.tuan800.beans.ZheDeal;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.ZheCategoryParser;
import com.fenlezo.android.tuan800.parser.ZheDealParser;
import com.fenlezo.android.tuan800.ui.adapters.CategoryAdapter;
import com.fenlezo.android.tuan800.ui.adapters.ZheCategoryAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView.CurStatus;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own pull listener, click listener and category-pick listener;
 * registerListener wires all three to their sources.
 */
public class ZheCategoryDataActivity extends BaseContainerActivity implements ScrollOverListView.OnPullDownListener, View.OnClickListener, CategoryAdapter.OnCategoryListener {
    private static final String ZHE800_PACKAGE_NAME = "com.fenlezo.tao800";

    /**
     * Selects what showPage puts on screen: the empty-list icon, the no-network icon, or the data
     * page with the optional download banner.
     */
    private enum Show {
        SHOW_NO_DATA,
        SHOW_NET,
        SHOW_PAGE
    }

    private ScrollOverListView mListView;
    private RefreshDataView mRefreshDataView;

    private GridView mCategoryGv;
    private ZheCategoryAdapter mAdapter;
    private CategoryAdapter mCategoryAdapter;
    private RelativeLayout mCategoryBackRlayout;
    private RelativeLayout mCategoryRlayout;
    private ZheDealRequest mPageRequest;
    private List<ZheCategory> mCategoryList;
    /**
     * Current category filter. The constructor defaults match the entry loadCategory prepends, so
     * the first deal load uses that same category. Only mUrlName goes into the deal URL; mTagId
     * only marks the selected grid cell.
     */
    private String mTagId;
    private String mUrlName;

    private RelativeLayout mZheDownLoadRlayout;
    private ImageView mZheDownLoadCancelIv;
    private TextView mZheDownLoadTv;

    public ZheCategoryDataActivity() {
        mTagId = "0";
        mUrlName = "baoyou";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_zhe_category_data);

        initView();
        registerListener();

        // Only deals are requested at start. The category list is fetched when the category panel
        // is opened or from the retry handler, and only while mCategoryList is still empty.
        loadCategoryData(true);
    }

    /**
     * The response listener is attached to mPageRequest here, and onCreate calls this before
     * loadCategoryData, so the first load already reports to ZheDealResponse.
     */
    private void initView() {
        mListView = (ScrollOverListView) findViewById(R.id.lv_my_zhe_category);
        mRefreshDataView = (RefreshDataView) findViewById(R.id.v_refresh_data);

        mCategoryBackRlayout = (RelativeLayout) findViewById(R.id.rlayout_category_back);
        mCategoryRlayout = (RelativeLayout) findViewById(R.id.rlayout_category);
        mCategoryGv = (GridView) findViewById(R.id.gv_category);

        mZheDownLoadRlayout = (RelativeLayout) findViewById(R.id.rl_zhe800_download);
        mZheDownLoadCancelIv = (ImageView) findViewById(R.id.iv_zhe800_cancel);
        mZheDownLoadTv = (TextView) findViewById(R.id.tv_zhe800_download);

        mAdapter = new ZheCategoryAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setListView(mListView);

        mCategoryAdapter = new CategoryAdapter(this);
        mCategoryGv.setAdapter(mCategoryAdapter);

        mPageRequest = new ZheDealRequest();
        mPageRequest.setPageResponseListener(new ZheDealResponse());
    }

    private void registerListener() {
        mListView.setOnPullDownListener(this);

        mCategoryBackRlayout.setOnClickListener(this);
        mCategoryRlayout.setOnClickListener(this);
        mCategoryAdapter.setOnCategoryListener(this);

        mZheDownLoadRlayout.setOnClickListener(this);
        mZheDownLoadCancelIv.setOnClickListener(this);
        mZheDownLoadTv.setOnClickListener(this);

        mRefreshDataView.setPicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry tap acts only when getCurrentStatus returns true. It retries the
                // category fetch if no categories are held yet, otherwise the deal list, passing
                // true in both cases.
                if (mRefreshDataView.getCurrentStatus()) {
                    if (CommonUtils.isEmpty(mCategoryList)) {
                        loadCategory(true);
                    } else {
                        loadCategoryData(true);
                    }
                }
            }
        });
    }

    // 加载查询类别
    private void loadCategory(boolean reNew) {
        mRefreshDataView.setStatus(CurStatus.LOAD_DATA_STATUS);
        // On success an entry named 全部 with tag 0 and url name baoyou goes to index 0, the
        // selection resets to it, the grid refreshes and deals reload. An empty body or an empty
        // parse shows the empty icon, and a request error shows the no-network icon.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
        DataRequest request = DataRequest.create().setParams(NetworkConfig.getUrl(NetworkConfig.getNetConfig().ZHE_CATEGORY_TAB_URL, params))
                .setCacheTime(DateUtils.DAY_IN_MILLIS).setConsumer(new IConsumer() {

            @Override
            public void onDataResponse(String data) {
                if (StringUtil.isEmpty(data)) {
                    showPage(Show.SHOW_NO_DATA);
                } else {
                    mCategoryList = ZheCategoryParser.getZheCategoryList(data);
                    if (CommonUtils.isEmpty(mCategoryList)) {
                        showPage(Show.SHOW_NO_DATA);
                    } else {
                        ZheCategory category = new ZheCategory();
                        category.setName("全部");
                        category.setTagId("0");
                        category.setUrlName("baoyou");
                        // Inserting at index 0 makes the first grid cell the unfiltered choice;
                        // add(0, ...) needs the parser to return a mutable list.
                        mCategoryList.add(0, category);
                        // The selection resets to the prepended entry, so the reload below shows
                        // that category and the grid highlights its cell.
                        mUrlName = mCategoryList.get(0).getUrlName();
                        mTagId = mCategoryList.get(0).getTagId();
                        mCategoryAdapter.setList(mCategoryList);
                        mCategoryAdapter.setSelectedTag(mTagId);
                        mCategoryAdapter.notifyDataSetChanged();
                        loadCategoryData(false);
                    }
                }
            }

            @Override
            public void onDataError(String errorMsg, Throwable e) {
                // 网络加载数据失败
                showPage(Show.SHOW_NET);
            }
        });

        // reNew picks renew() over submit(); the retry handler passes true and the category panel
        // passes false.
        if (reNew) {
            request.renew();
        } else {
            request.submit();
        }
    }

    /**
     * Every status is hidden first, then at most one is set. SHOW_PAGE leaves the status view
     * hidden and only toggles the download banner; the other two cases leave the banner as it was.
     */
    private void showPage(Show show) {
        mRefreshDataView.setStatus(CurStatus.HIDE_ALL_STATUS);
        switch (show) {
            case SHOW_NO_DATA:
                // 数据为空时显示的icon值
                mRefreshDataView.setStatus(CurStatus.LIST_DATA_NULL);
                break;
            case SHOW_NET:
                // 网络不佳时显示的icon值
                mRefreshDataView.setStatus(CurStatus.NO_NET_STATUS);
                break;
            case SHOW_PAGE:
                // 有数据时，未安装折800则显示下载提示
                mZheDownLoadRlayout.setVisibility(isZhe800InSystem() ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // 是否安装了折800
    private boolean isZhe800InSystem() {
        // The package counts as installed unless getApplicationInfo throws NameNotFoundException,
        // which is logged and yields false.
        boolean isExist = true;
        try {
            getPackageManager().getApplicationInfo(ZHE800_PACKAGE_NAME, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
            isExist = false;
        }
        return isExist;
    }

    /**
     * Builds the deal-list base URL from the current mUrlName, the partner id, the saved city id
     * and a fixed image_type. The page-size parameter name is set separately in loadCategoryData.
     */
    private String getUrl() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("url_name", mUrlName);
        params.put("channelid", Config.PARTNER_ID);
        params.put("cityid", String.valueOf(Settings.getCityId()));
        params.put("image_type", "all");

        String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().ZHE_CATEGORY_DATA_URL, params);
        return url;
    }

    /**
     * Shows a loading state, points mPageRequest at the URL for the current category and reloads
     * it. renew true sets immediate load; false leaves that setting as it was, and nothing here
     * sets it back to false.
     */
    private void loadCategoryData(boolean renew) {
        showLoading();
        mPageRequest.setBaseUrl(getUrl());
        mPageRequest.setPageSizeAttr("per_page_count");
        mPageRequest.setCacheTime(10 * DateUtils.MINUTE_IN_MILLIS);
        if (renew) {
            mPageRequest.setImmediateLoad(true);
        }
        mPageRequest.reload();
    }

    @Override
    public void seleteCategory(ZheCategory zheCategory) {
        mTagId = zheCategory.getTagId();
        mUrlName = zheCategory.getUrlName();
        mCategoryBackRlayout.setVisibility(View.GONE);
        loadCategoryData(false);
    }

    @Override
    public void onBackPressed() {
        // Back closes the open category panel first; the activity is left only when the panel is
        // not visible.
        if (mCategoryBackRlayout.getVisibility() == View.VISIBLE) {
            mCategoryBackRlayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mCategoryBackRlayout) {
            mCategoryBackRlayout.setVisibility(View.GONE);
        } else if (view == mCategoryRlayout) {
            // Opening the panel fetches categories only if none are held yet. The panel is shown
            // at once, before any fetch returns.
            if (CommonUtils.isEmpty(mCategoryList)) {
                loadCategory(false);
            }
            mCategoryBackRlayout.setVisibility(View.VISIBLE);
        } else if (view == mZheDownLoadCancelIv) {
            mZheDownLoadRlayout.setVisibility(View.GONE);
        } else if (view == mZheDownLoadTv) {
            // Opens the download page in AdvertisementWebViewActivity, passing a title, the url
            // and push_flag false.
            Intent intent = new Intent(this, AdvertisementWebViewActivity.class);
            intent.putExtra("title", "折800下载");
            intent.putExtra("url", "http://w.deals.example/hd/download/");
            intent.putExtra("push_flag", false);
            startActivity(intent);
        }
    }

    private void downloadZhe800() {

    }

    private void showLoading() {
        // An empty list shows the full-screen loading status. Otherwise the list's refresh header
        // shows progress, so the deals already shown stay visible.
        if (mAdapter.getCount() == 0) {
            mRefreshDataView.setStatus(CurStatus.LOAD_DATA_STATUS);
        } else {
            mListView.update2RefreshStatus();
        }
    }

    @Override
    public void onRefresh() {
        // A pull-down is ignored while a page request is running, so reloads do not overlap.
        if (!mPageRequest.isLoading()) {
            loadCategoryData(true);
        }
    }

    @Override
    public void onMore() {
        // Asks for the next page; ZheDealResponse.onStartRequest refuses it once the last page has
        // been seen.
        mPageRequest.nextPage();
    }

    /**
     * Only parsing is specialised here: each response body becomes a BeanWraper of deals through
     * ZheDealParser.
     */
    private class ZheDealRequest extends PageListRequest<ZheDeal> {

        @Override
        protected BeanWraper<ZheDeal> parseData(String data) {
            return ZheDealParser.getDealsWraper(data);
        }
    }

    private class ZheDealResponse extends PageListResponse<ZheDeal> {
        /**
         * Set on every page response and read by onStartRequest to refuse pages beyond the last
         * one.
         */
        private boolean isLastPage;

        @Override
        public boolean onStartRequest(int currentPage) {
            boolean doThisRequest = true;
            if (currentPage > 1) {
                if (isLastPage) {
                    mListView.loadDataFinish(getString(R.string.pull_data_finish));
                    doThisRequest = false;
                }
            }
            return doThisRequest;
        }

        @Override
        public void onPageResponse(BeanWraper<ZheDeal> data, int currentPage) {
            // A page is last if the total is below one page, if this page is null, or if this page
            // is short. Example with page size 20: total 35 and a current page of 15 gives 35 < 20
            // false but 15 < 20 true, so the page is last.
            isLastPage = data.allBeans.size() < mPageRequest.getPageSize()
                    || (data.currentBeans == null)
                    || (data.currentBeans.size() < mPageRequest.getPageSize());

            // All loading indicators are stopped before the result is shown, on both the empty and
            // the non-empty path.
            finishLoading();

            // Empty results hide the header and footer and show the empty icon with a tip.
            // Non-empty results show the header and either the finished message or the load-more
            // footer.
            if (CommonUtils.isEmpty(data.allBeans)) {
                mListView.setHideHeader();
                mListView.setHideFooter();
                mRefreshDataView.setStatus(CurStatus.LIST_DATA_NULL);
                mRefreshDataView.setTipContent(getString(R.string.app_limit_buy_big));
                showPage(Show.SHOW_NO_DATA);
            } else {
                mListView.setShowHeader();
                if (isLastPage) {
                    mListView.loadDataFinish(getString(R.string.pull_data_finish));
                } else {
                    mListView.setShowFooter();
                }
                showPage(Show.SHOW_PAGE);
            }
            // The adapter receives allBeans rather than this page's currentBeans, even when it is
            // empty, so the list matches allBeans.
            mAdapter.setList(data.allBeans);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String errorMsg, Throwable e, int currentPage) {
            finishLoading();

            // 当总是没有数据时显示无网络
            if (mAdapter.getCount() == 0) {
                mRefreshDataView.setStatus(CurStatus.NO_NET_STATUS);
                mListView.setHideFooter();
            } else {
                mListView.loadCompleteMsg(getString(R.string.pull_click_again_label));
                mListView.onRefreshMsg("刷新失败");
            }
        }
    }

    /**
     * Ends every loading indicator: the status view, the load-more footer and the pull header.
     * Both ZheDealResponse callbacks call it first.
     */
    private void finishLoading() {
        //当分页加载完成的时候，现实加载的动画隐藏
        mRefreshDataView.setStatus(CurStatus.HIDE_ALL_STATUS);
        mListView.loadMoreComplete();
        mListView.refreshComplete();
    }

    /**
     * Starts this activity from any Context. No extras are passed, so loading starts with the
     * constructor defaults.
     */
    public static void invoke(Context activity) {
        Intent intent = new Intent(activity, ZheCategoryDataActivity.class);
        activity.startActivity(intent);
    }
}
