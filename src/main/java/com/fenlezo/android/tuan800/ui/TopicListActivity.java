/*
 * Shows a hot topic passed in the launching intent in one of two modes, chosen by the type of its
 * first item. When that type is "deals", the id rules of all deals items are joined into one
 * deal-list request, and the reply is split back into a banner row plus one titled row per item
 * for the sectioned list. Otherwise the first item's rule becomes an id, tag, keyword or purchase
 * query for a paged search list with pull-down refresh and load-more. Both modes share
 * mRefreshDataView for the loading, empty and no-network states, and tapping its picture reruns
 * whichever mode the first item selects. Back and a request-code-4 OK result both leave through
 * closeActivity, which first brings up HomeActivity when the screen was opened from a push.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.HotTopic;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.ui.adapters.DealListAdapter;
import com.fenlezo.android.tuan800.ui.adapters.TopicAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.CityHeaderListView;
import com.fenlezo.android.tuan800.ui.extendsview.ListHeaderView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 热门专题展示界面，第一项类型为deals时展示分区团单列表，否则展示检索列表
 */
public class TopicListActivity extends BaseContainerActivity {
    /**
     * 投放的团购的Id列表用','号隔开
     */
    private String allIds = "";
    /**
     * ui 类型为deals的类型列表
     */
    private List<HotTopic.HotTopicItem> mItemList;
    /**
     * 专题实体
     */
    private HotTopic mTopic;
    /**
     * UI上从上到下，每个区域的对应的团单列表
     */
    private List<List<Object>> mTopicList;
    /**
     * 列表展现的View
     */
    private CityHeaderListView mListView;
    /**
     * Request for the sectioned mode; its reply goes to HotTopicPageResponse.
     */
    private HotTopicDataPageRequest mRequest;
    private TopicAdapter mAdapter;
    /**
     * 当前的有效支付方式
     */
    private ClientPayType.SupportType mPayType;
    /**
     * 拉起是否来源于push的标志
     */
    private boolean mPushFlag;
    /**
     * 来源标志
     */
    private int mDealSrc;
    /**
     * Starts as "" but initExtra overwrites it with the intent extra, which is null when the extra
     * is absent.
     */
    private String mDealSrcId="";
    /**
     * 以下为检索列表的属性，用于第一项类型不为deals的专题
     */
    private ListHeaderView mHeadView;
    private ScrollOverListView mSearchListView;
    private DealListAdapter mSearchAdapter;
    /**
     * No page size is set on this request, so SearchPageResponse compares replies against whatever
     * getPageSize returns by default.
     */
    private HotTopicDataPageRequest mSearchRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_topic_list);
        initExtra();
        initView();
        registerListener();
        // Only the first item's type decides the mode, and nothing loads when the topic or its
        // item list is missing.
        if (mTopic != null && !CommonUtils.isEmpty(mTopic.getItems())) {
            String type = mTopic.getItems().get(0).type;
            if ("deals".equalsIgnoreCase(type)) {
                initData(false);
            } else {
                initSearchData();
            }
        }
    }

    private void initExtra() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            mTopic = (HotTopic) mIntent.getSerializableExtra("topic");
            mPushFlag = mIntent.getBooleanExtra("push_flag", false);
            mDealSrc=mIntent.getIntExtra("deal_src", AppConfig.DealSrc.SRC_DEFAULT);
            mDealSrcId=mIntent.getStringExtra("deal_src_id");
        }
    }

    private void initView() {
        // Fixed pay type; its toString is sent as supportType in both the sectioned and the search
        // URLs.
        mPayType = ClientPayType.SupportType.AUTO_DAIGOU;
        mTopicList = new ArrayList<>();
        mListView = (CityHeaderListView) findViewById(R.id.v_topic_list);
        mRefreshDataView = (RefreshDataView) findViewById(R.id.v_refresh_data);
        mAdapter = new TopicAdapter<Deal>(this);
        mAdapter.setDealSrc(mDealSrc, mDealSrcId);
        mRequest = new HotTopicDataPageRequest();
        // initData resets this to 100 before every reload, so 200 never reaches a request.
        mRequest.setPageSize(200);
        mRequest.setPageResponseListener(new HotTopicPageResponse());
        // Both list views and both requests are built whatever the mode, though only one of them
        // is ever loaded.
        initSearchView();
    }

    private void initSearchView() {
        mHeadView = new ListHeaderView(this);
        mSearchListView = (ScrollOverListView) findViewById(R.id.lv_topic_list);
        mSearchAdapter = new DealListAdapter(this);
        mSearchListView.addHeaderView(mHeadView);
        mSearchListView.setAdapter(mSearchAdapter);
        mSearchRequest = new HotTopicDataPageRequest();
        mSearchRequest.setPageResponseListener(new SearchPageResponse());
    }

    private void registerListener() {
        mListView.setOnScrollHeaderBar(new CityHeaderListView.OnScrollHeaderBar() {
            @Override
            public void setOnScrollHeader(int color) {
            }
        });

        mRefreshDataView.setPicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only when the refresh view reports a true status, using the same mode
                // check as onCreate; the deals path passes true so the request is flagged for
                // immediate load.
                if (mRefreshDataView.getCurrentStatus()) {
                    if (mTopic != null && !CommonUtils.isEmpty(mTopic.getItems())) {
                        String type = mTopic.getItems().get(0).type;
                        if ("deals".equalsIgnoreCase(type)) {
                            initData(true);
                        } else {
                            initSearchData();
                        }
                    }
                }
            }
        });

        mSearchListView.setOnPullDownListener(new ScrollOverListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                // A pull-down while a search request is still loading is ignored, so two reloads
                // never overlap.
                if (!mSearchRequest.isLoading()) {
                    initSearchData();
                }
            }

            @Override
            public void onMore() {
                // Later pages go through SearchPageResponse.onStartRequest, which refuses them
                // once the last page has arrived.
                mSearchRequest.nextPage();
            }
        });

        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position counts the mHeadView header row, so the header count is
                    // subtracted to index the adapter; any exception from the lookup or the launch
                    // is caught and printed instead of crashing the screen.
                    Deal mDeal = mSearchAdapter.getList().get(position - mSearchListView.getHeaderViewsCount());
                    // The detail screen receives a Shop built from the deal's own mShopId.
                    mDeal.mShop = new Shop(mDeal.mShopId);
                    DealDetailActivity.invokeWithSrcId(TopicListActivity.this, mDeal, mDealSrc, mDealSrcId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 4 and RESULT_OK closes this screen as well, going through the
        // same push handling as Back.
        if (requestCode == 4 && Activity.RESULT_OK == resultCode) {
            closeActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and goes through closeActivity instead of default handling. Other
        // keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeActivity() {
        // When launched from a push, HomeActivity is started with CLEAR_TOP before this screen
        // finishes, so an existing home instance in the task has the activities above it removed.
        if (mPushFlag) {
            Intent mIntent = new Intent(this, HomeActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
        }
        finish();
    }

    /**
     * 根据deals的类型与每个区域的所包含的团单的对应关系得到从上至下的展示列表 两种数据融合
     * 
     * @param deals
     */
    private List<List<Object>> getTopicList(List<Deal> deals) {

        // mItemList is filled by getUrl, so this depends on getUrl having built the URL of the
        // request whose deals are passed in; with no deals items the list comes back unchanged.
        if (!CommonUtils.isEmpty(mItemList)) {

            /*
             * 初始第一个参数为区域banner的图片地址
             */
            if (!TextUtils.isEmpty(mTopic.getItemImgUrl())) {
                // The banner row holds an empty title followed by the image URL, while each
                // section row holds its title at index 0 followed by Deal objects.
                List<Object> mList = new ArrayList<>();
                mList.add("");
                mList.add(mTopic.getItemImgUrl());
                mTopicList.add(mList);
            }

            int length = mItemList.size();
            for (int i = 0; i < length; i++) {
                List<Object> mList = new ArrayList<Object>();
                // For example, a rule of "11, 12" with deals 12 and 30 loaded yields the row
                // [title, deal 12].
                for (Deal mDeal : deals) {
                    // A deal goes into every section whose comma-separated rule lists its id,
                    // so one deal can appear in several sections.
                    if (ruleHasId(mItemList.get(i).rule, String.valueOf(mDeal.mId))) {
                        mList.add(mDeal);
                    }
                }
                // A section that matches no deal is dropped completely, title included; a missing
                // title is stored as "".
                if (mList.size() > 0) {
                    mList.add(0, TextUtils.isEmpty(mItemList.get(i).itemTitle) ? "" : mItemList.get(i).itemTitle);
                    mTopicList.add(mList);
                }
            }
        }

        return mTopicList;
    }

    /**
     * Splits on commas and trims each piece, so "11, 12" matches "12", while the string compare
     * means "012" does not; rule must not be null.
     */
    private static boolean ruleHasId(String rule, String id) {
        for (String s : rule.split(",")) {
            if (s.trim().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 进入加载动画UI
     */
    private void showLoading() {
        mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
    }

    /**
     * Expects mTopic to be non-null, which both callers check first; flag is true only when the
     * refresh picture is tapped.
     */
    private void initData(boolean flag) {
        if (CommonUtils.isEmpty(mTopic.getItems())) {
            setNoData();
            return;
        }
        // The loading state is set before the network check so that the no-network state can
        // replace it.
        showLoading();

        if (!NetStatusUtils.isNetAvailable()) {
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            mRefreshDataView.setTipContent(getString(R.string.app_net_error_msg));
        } else {
            // 3 * 60 * 1000 = 180000, which is three minutes in milliseconds.
            mRequest.setCacheTime(3 * 60 * 1000);
            mRequest.setPageSize(100);
            // getUrl also rebuilds mItemList and allIds, which getTopicList reads when the reply
            // arrives.
            mRequest.setBaseUrl(getUrl());
            if (flag) {
                mRequest.setImmediateLoad(true);
            }
            mRequest.reload();
        }
    }

    /**
     * ui 类型为deals的地址
     * 
     * @return
     */
    private String getUrl() {
        List<HotTopic.HotTopicItem> items = mTopic.getItems();
        if (CommonUtils.isEmpty(items)) {
            return "";
        }
        // Only items of type deals are kept, and their rules are joined with commas in list order;
        // for example rules "1,2" and "5" give "1,2,5".
        mItemList = new ArrayList<>();
        allIds = "";
        int l = items.size();
        for (int i = 0; i < l; i++) {
            HotTopic.HotTopicItem mItem = items.get(i);
            if (!"deals".equalsIgnoreCase(mItem.type)) {
                continue;
            }
            mItemList.add(mItem);
            if (i == l - 1) {
                allIds += mItem.rule;
            } else {
                allIds += mItem.rule + ",";
            }
        }

        // The joined ids travel as one ids parameter, so a single reply covers every section.
        HashMap<String, String> params = new HashMap<>();
        params.put("cityId", "" + Settings.getCityId());
        params.put("supportType", mPayType.toString());
        params.put("imgModel", "webp");
        params.put("ids", allIds);
        params.put("metadata", "true");
        return NetworkConfig.getUrl(NetworkConfig.getNetConfig().DEAL_LIST_URL, params);
    }

    /**
     * 加载请求完成处理
     */
    private void loadFinish() {
        mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
    }

    /**
     * 没有商品信息的界面展示
     */
    private void setNoData() {
        mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
        mRefreshDataView.setTipContent(getString(R.string.app_topic_data_null_big));
    }

    /**
     * 融合在一起的分页请求，以分页的格式请求所有地址包含的展现数据
     */
    class HotTopicDataPageRequest extends PageListRequest<Deal> {

        /**
         * Both the sectioned and the search request use this parser, so both URLs must return the
         * same deal-list format.
         */
        @Override
        protected BeanWraper<Deal> parseData(String data) {
            return DealParser.getDealsWraper(data);
        }
    }

    /**
     * 融合在一起的分页响应，以分页的形式处理所有位置的展现数据，对应HotTopicDataPageRequest
     */
    class HotTopicPageResponse extends PageListResponse<Deal> {
        private BeanWraper<Deal> mWraper;

        @Override
        public boolean onStartRequest(int pageNo) {
            // The pageNo <= 1 test comes first, so mWraper, which is null until the first reply,
            // is read only for later pages.
            if (pageNo <= 1 || mWraper.hasNext) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageResponse(BeanWraper<Deal> wraper, int pageNo) {
            mWraper = wraper;
            loadFinish();
            if (CommonUtils.isEmpty(mWraper.allBeans)) {
                setNoData();
            } else {
                // Section rows are rebuilt from all beans in the reply, and the adapter is
                // attached to the list again on every reply.
                mAdapter.setList(getTopicList(mWraper.allBeans));
                mListView.setVisibility(View.VISIBLE);
                mListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(String errorMsg, Throwable throwable, int pageNo) {
            loadFinish();
            // With nothing on screen the failure takes over as the full-screen no-network state
            // with its refresh picture; with content already shown only a toast appears.
            if (mAdapter.getCount() == 0) {
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                mRefreshDataView.setTipContent(getString(R.string.app_net_error));
            } else {
                CommonUtils.showToastMessage(TopicListActivity.this, "您的网络不给力哦！");
            }
        }

    }

    /** 检索列表==================================================== */

    private void initSearchData() {
        // Any exception while building the URL or starting the load is logged rather than thrown.
        try {
            showSearchLoading();
            if (!NetStatusUtils.isNetAvailable()) {
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                mRefreshDataView.setTipContent(getString(R.string.app_net_error_msg));
            } else {
                mSearchRequest.setBaseUrl(getSearchUrl());
                mSearchRequest.setPreDisPlay(true);
                mSearchRequest.reload();
                // The header image comes from the topic's item image URL and is set only when the
                // network is available.
                mHeadView.setLoadBackImage(mTopic.getItemImgUrl());
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Only item 0 is used: deals sends ids, class sends tagId, search sends q, and searchbuy sends
     * q plus purchase=true; any other type sends only the city, support type and image model
     * parameters.
     */
    public String getSearchUrl() {
        List<HotTopic.HotTopicItem> mList = mTopic.getItems();
        if (CommonUtils.isEmpty(mList)) {
            return "";
        }
        String url = "";

        HashMap<String, String> params = new HashMap<>();
        params.put("cityId", "" + Settings.getCityId());
        params.put("supportType", mPayType.toString());
        params.put("imgModel", "webp");

        HotTopic.HotTopicItem mTopicItem = mList.get(0);

        String type = mTopicItem.type;

        if ("deals".equalsIgnoreCase(type)) {
            params.put("ids", mTopicItem.rule);
        } else if ("class".equalsIgnoreCase(type)) {
            params.put("tagId", mTopicItem.rule);
        } else if ("search".equalsIgnoreCase(type)) {
            params.put("q", mTopicItem.rule);
        } else if ("searchbuy".equalsIgnoreCase(type)) {
            params.put("q", mTopicItem.rule);
            params.put("purchase", "true");
        }
        url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().TOPIC_DEAL_LIST_URL, params);

        return url;
    }

    /**
     * The full-screen loading state appears only while the list is empty; otherwise the list shows
     * its own refresh indicator.
     */
    private void showSearchLoading() {
        if (mSearchAdapter.getCount() == 0) {
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        } else {
            mSearchListView.update2RefreshStatus();
        }
    }

    private class SearchPageResponse extends PageListResponse<Deal> {
        private boolean isLastPage;

        @Override
        public boolean onStartRequest(int pageNo) {
            // Page 1 is always allowed, so a refresh still works after the last page has been
            // reached.
            if (pageNo > 1 && isLastPage) {
                mSearchListView.loadDataFinish(getString(R.string.pull_data_finish));
                return false;
            }
            return true;
        }

        @Override
        public void onPageResponse(BeanWraper<Deal> wraper, int pageNo) {
            // The page counts as last when either the total or the current page is shorter than
            // the page size, or when the current page is null; with a page size of 20, a 20-item
            // page leaves load-more on, and a 7-item page ends it.
            isLastPage = wraper.allBeans.size() < mSearchRequest.getPageSize() || wraper.currentBeans == null || wraper.currentBeans.size() < mSearchRequest.getPageSize();
            loadSearchFinish();
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            // Even when the reply is empty, the adapter below still receives it, so rows from an
            // earlier load are replaced.
            if (CommonUtils.isEmpty(wraper.allBeans)) {
                mSearchListView.setHideHeader();
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                mRefreshDataView.setTipContent("没有符合条件的团购");
            } else {
                mSearchListView.setShowHeader();
                if (!isLastPage) {
                    mSearchListView.setShowFooter();
                } else {
                    mSearchListView.loadDataFinish(getString(R.string.pull_data_finish));
                }
            }
            mSearchListView.setVisibility(View.VISIBLE);
            mSearchAdapter.setList(wraper.allBeans);
            mSearchAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String errorMsg, Throwable throwable, int pageNo) {
            loadSearchFinish();
            // An empty list gets the full-screen error; rows already shown stay, and the list just
            // reports the failed refresh.
            if (mSearchAdapter.getCount() == 0) {
                // 刷新出错，也显示“刷新”
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                mRefreshDataView.setTipContent(getString(R.string.app_net_error));
            } else {
                mSearchListView.loadCompleteMsg(getString(R.string.pull_click_again_label));
                mSearchListView.onRefreshMsg("刷新失败");
            }
        }

        @Override
        public void onCachedDataResponse(BeanWraper<Deal> wraper) {
            // 网络不可用时提示刷新失败
            if (!NetStatusUtils.checkNetStatus(TopicListActivity.this)) {
                mSearchListView.loadCompleteMsg(getString(R.string.pull_click_again_label));
                mSearchListView.onRefreshMsg("刷新失败");
            }
            if (wraper == null || CommonUtils.isEmpty(wraper.currentBeans)) {
                mSearchListView.setHideHeader();
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                mRefreshDataView.setTipContent("没有符合条件的订单");
            } else {
                mSearchListView.setVisibility(View.VISIBLE);
                mSearchAdapter.setList(wraper.currentBeans);
                mSearchAdapter.notifyDataSetChanged();
                mSearchListView.setShowHeader();
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            }
            // When no cached rows reached the adapter, this replaces the empty message just set
            // with the full-screen loading state; with rows it switches the list to its refresh
            // indicator.
            showSearchLoading();
        }
    }

    /**
     * Ends both the load-more and the pull-refresh indicators, whichever one was running.
     */
    private void loadSearchFinish() {
        mSearchListView.loadMoreComplete();
        mSearchListView.refreshComplete();
    }

    /** 检索列表==================================================== */

}
