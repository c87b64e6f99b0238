/*
 * Shows a paged list of shops, filtered by city area or by distance from the user, by category, by
 * sort order and by drawer filters, and reloads it whenever one of these changes. Filter-bar,
 * drawer and category callbacks update fields, clear the list and call loadData. loadData either
 * starts location, so the location callback builds the URL and reloads, or builds the URL with
 * getUrl and reloads at once. ShopPloyPageRequest parses each response into shops, and
 * ShopPolyPageResponse fills the adapter, switches the header, footer and status views, and on
 * loads not started by onMore sends category counts to the menu. Pull-to-refresh and load-more go
 * through onRefresh and onMore, and both are ignored while a request is running.
 */
package com.fenlezo.android.tuan800.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.FilterBean;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.ShopParser;
import com.fenlezo.android.tuan800.ui.MapDealActivity;
import com.fenlezo.android.tuan800.ui.ShopDealListActivity;
import com.fenlezo.android.tuan800.ui.adapters.ShopPolyListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterBarView;
import com.fenlezo.android.tuan800.ui.extendsview.LocationView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;

public class AllCategoryFragment extends BaseCategoryFragment {
    /**
     * getUrl sends an empty areaId for both 0 and -1; choosing a distance or the distance sort
     * resets this to 0.
     */
    private int mAreaId = 0; //筛选的区域Id, -1表示全城,其他表示大区(多个城市)
    /**
     * Starts equal to the category id and is later replaced by topTagId in loadCategoryData; it is
     * only read into FilterBean.topTagId.
     */
    private int mTagId = 0;
    /**
     * -1 means no category was passed in. getUrl sends an empty tagId for both -1 and 0, and
     * getExcludeTagId reacts only to 3.
     */
    private int mCategoryId = -1;

    /**
     * The value "distance" makes loadData start location before every request.
     */
    private String mSort = ""; //排序字段

    /**
     * Set when onActivityCreated skips the first load; loadFirstData performs that load, and
     * loadData clears the flag.
     */
    private boolean ifFirstNoLoad = false;
    /**
     * Taken from wraper.hasNext on each response; it blocks onMore and page requests above 1.
     */
    private boolean isLastPage;
    /**
     * True only between onMore and the next response or error, so category counts are refreshed
     * only on full reloads.
     */
    private boolean isLoadNextPage = false;

    /**
     * 是否是首页进入
     */
    public boolean isFirstIn = false;

    private boolean isAppointment; //是否需要预约
    private boolean isOnlyBuy; //是否是有购买按钮的团购
    private boolean isOnlyCoupon; //是否是可放心购的团购
    private String mFilterId; //筛选属性ID

    private ShopPolyListAdapter mListAdapter;

    private PageListRequest<Shop> mPageRequest;
    /**
     * Selects the nearby URL with distance and coordinates instead of the city URL, and makes
     * loadData wait for a location fix.
     */
    private boolean mRequestNearby = false; //是否用附近的接口
    /**
     * 0 sends an empty distance parameter.
     */
    private double mDistance;
    /**
     * Written by the location callback before each nearby reload; 0.0 until the first fix.
     */
    private double mLat;
    private double mLon;
    /**
     * 0 means no lower bound and sends an empty minPrice; mMaxPrice follows the same rule.
     */
    private long mMinPrice;
    private long mMaxPrice;

    /**
     * Fixed to AUTO_DAIGOU in onCreate and sent as supportType.
     */
    private ClientPayType.SupportType mPayType;
    /**
     * Passed to ShopDealListActivity when a shop is tapped.
     */
    private int mDealSrc;


    @Override
    protected int setContentResId() {
        return R.layout.layer_category_all;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment arguments must be set, because the getInt calls are made on this bundle
        // directly.
        Bundle bundle = this.getArguments();
        mType = bundle.getInt("category_fragment_flag");
        mCategoryId = bundle.getInt("category_id", -1);
        mTagId = mCategoryId;
        mPayType = ClientPayType.SupportType.AUTO_DAIGOU;
        mDealSrc = AppConfig.DealSrc.SRC_WHOLE_CITY;
        //只有是首页进入的时候才遍历
        if(mType == AppConfig.ALL_CATEGORY && mCategoryId == -1){
            isFirstIn = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before setListener, which uses the mListView and mPageRequest that are assigned
        // here.
        initListRequest();
        setListener();
        mFilterBar.setAreaDefault(mType);
        // With a category, load now; without one, wait until loadFirstData is called.
        if (mCategoryId != -1) {
           this.loadData(false);
        } else {
            ifFirstNoLoad = true;
    }
    // Posted to the main thread so it runs after this lifecycle callback returns, not inside it.
    new Handler().post(new Runnable() {
        @Override
        public void run() {
            if (mCategoryId != -1) {
                refreshFilterOptions(mCategoryId);
                setCategory(mCategoryId);
            }
        }
    });
    }

    private void initListRequest() {
        // The list sits inside the drawer view built by the base class in onCreateView, so this
        // requires that view to exist.
        mListView = (ScrollOverListView) mFilterContentView.findViewById(R.id.lv_my_order);
        mListAdapter = new ShopPolyListAdapter(getActivity());
        mListAdapter.setListView(mListView);
        mListView.setAdapter(mListAdapter);
        mPageRequest = new ShopPloyPageRequest();
        mPageRequest.setPageResponseListener(new ShopPolyPageResponse());
    }


    private void setListener() {
        mListView.setOnPullDownListener(this);
        mListView.setOnItemClickListener(this);
        mRefreshBar.setPicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only when getCurrentStatus reports true; isRenew=true asks the request
                // to load immediately.
                if (mRefreshBar.getCurrentStatus()) {
                    loadData(true);
                }
            }
        });

        mLocation.setOnLocationListener(new LocationView.OnLocationListener() {
            @Override
            public void getAddress(MAddress address) {
            }

            @Override
            public void getLocation(double lat, double lon) {
                mLat = lat;
                mLon = lon;
                mPageRequest.setBaseUrl(getUrl());
                mPageRequest.reload();
            }

            @Override
            public void locationError() {
                //刷新定位失败，告诉页面用户的状态
                if(mListAdapter.getCount() == 0){
                    mRefreshBar.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                    mRefreshBar.setTipContent(mActivity.getString(R.string.app_net_error));
                } else {
                    mListView.loadCompleteMsg(mActivity.getString(R.string.pull_click_again_label));
                    mListView.onRefreshMsg("刷新失败");
                }
                //定位失败,让用户有click当前的按钮
                mFilterBar.setBarBtnClickable(true);
            }
        });

        mLocation.setMapOnclick(new LocationView.MapOnclick() {

            @Override
            public void onClick(View v) {

                MapDealActivity.invoke(mActivity, getFilterBean(), false);
            }
        });
        mFilterBar.setFilterContentSelectedListener(new DealFilterBarView.DealFilterOnClickListener() {
            @Override
            public void onDistanceSelectedListener(double distance) {
                mAreaId = 0;
                mFilterContent.updateSortId();
                mFilterBar.setNearestViewVisible(true);
                mFilterBar.setLocationViewVisible(true);
                if(mDistance != distance){
                    mRequestNearby = true;
                    mDistance = distance;
                    cleanList();
                    loadData(false);
                }
            }

            @Override
            public void onAreaSelectedListener(int areaId) {

                // Always cleared, even when the area has not changed and no reload follows.
                mDistance = 0;
                //不是改变大区，就不刷新
                if (mAreaId != areaId) {
                    mRequestNearby = false;
                    mFilterBar.setLocationViewVisible(false);
                    mAreaId = areaId;

                    mFilterContent.updateSortIdByArea(areaId);
                    // Only the whole-city area (-1) offers the nearest sort option.
                    boolean hasNearbySort = (areaId == -1);
                    mFilterBar.setNearestViewVisible(hasNearbySort);
                    //不会按照距离排序，则要改变成默认排序
                    if(mSort.equals("distance")){
                        mSort = "";
                        mFilterBar.setSortId(0, "默认排序");
                    }
                    cleanList();
                    loadData(false);
                }
            }

            @Override
            public void onSortSelectedListener(String sortId) {
                if (!mSort.equals(sortId)){
                    mSort = sortId;
                    // Choosing the distance sort outside nearby mode forces nearby mode with
                    // distance 2 and resets the area bar to the nearby default.
                    if(mSort.equals("distance") && !mRequestNearby){
                        mAreaId = 0;
                        mDistance = 2;
                        mRequestNearby = true;
                        mFilterBar.setAreaDefault(AppConfig.NEAR_CATEGORY);
                        mFilterBar.setLocationViewVisible(true);
                    }
                    cleanList();
                    loadData(false);
                }
            }
        });
    }

    public void loadFirstData(){
        // Because loadData clears the flag, repeated calls make at most one deferred load.
        if(ifFirstNoLoad){
            loadData(false);
            if(mCategoryId == -1){
                setCategory(-1);
            }
        }
    }

    /**
     * Cancels any running request, shows the loading state, then either starts location, so the
     * reload happens in getLocation, or reloads at once with a fresh URL. Offline, it empties the
     * list and shows the no-network status. Online, it sets the cache time and, for isRenew, an
     * immediate load.
     */
    private void loadData(boolean isRenew) {
        ifFirstNoLoad = false;
        // Reset so the next response counts as a full reload and refreshes category counts.
        isLoadNextPage = false;
        if (mPageRequest.isLoading()) {
            mPageRequest.cancelRequest();
            LogUtil.d("--------cancelRequest");
        }
        showLoading();
        //如果是距离，那么先进行定位，定位成功后取消定位，请求分页
        if(mSort.equals("distance") || mRequestNearby){
            mLocation.startLocation();
        } else {
            mPageRequest.setBaseUrl(getUrl());
            mPageRequest.reload();
        }

        if (!NetStatusUtils.isNetAvailable()) {
            mListAdapter.setList(new ArrayList<Shop>());
            mRefreshBar.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            mRefreshBar.setTipContent(mActivity.getString(R.string.app_net_error_msg));
        } else {
            if (isRenew) {
                mPageRequest.setImmediateLoad(true);
            }
            // 180000 ms is three minutes.
            mPageRequest.setCacheTime(180000L);
        }
    }

    /**
     * Builds the query map, where an empty string means "not set", and also pushes the coordinates
     * to the adapter, so it must be called for every reload. Example: mAreaId=5, mCategoryId=-1,
     * not nearby gives areaId "5", an empty tagId, cityId from Settings and ALL_SHOP_LIST_URL.
     */
    private String getUrl() {
        final HashMap<String, String> params = new HashMap<String, String>();

        String distId = "";
        if ((mAreaId != -1) && (mAreaId != 0)) {
            distId = mAreaId + "";
        }
        params.put("areaId", distId);
        //分类id
        String categoryStr = "";
        if (mCategoryId != -1 && mCategoryId != 0) {
            categoryStr = mCategoryId + "";
        }
        params.put("tagId", categoryStr);
        params.put("excludeTagIds", getExcludeTagId());
        params.put("sort", mSort);
        String isCoupon = "";
        if (isOnlyCoupon) {
            isCoupon = "true";
        }
        String appointment = "";
            if(isAppointment) {
                appointment = "false";
            }
        String pruch = "";
        if(isOnlyBuy){
            pruch = "true";
        }
        String tagAttr = mFilterId;

        String minPrice = "";
        if(mMinPrice != 0){
            minPrice = mMinPrice + "";
        }
        String maxPrice = "";
        if(mMaxPrice != 0){
            maxPrice = mMaxPrice + "";
        }

        params.put("coupons", isCoupon);
        params.put("appointment", appointment);
        params.put("purchase", pruch);
        params.put("tagAttrIds", tagAttr);
        params.put("minPrice", minPrice);
        params.put("maxPrice", maxPrice);
        params.put("metadata", "true");
        params.put("imgType", "all");
        params.put("imgModel", "webp");
        //为了区分是否是仅看自动代购
        params.put("supportType", mPayType.toString());
        //需要获取所有团购的列表数据
        params.put("tagdata", "true");
        //定位接口用到的参数
        params.put("positionType", "google");
        params.put("autoDistance", "false");
        String nearbyUrl;
        //请求附近的数据
        if(mRequestNearby){
            String dis = "";
            if (mDistance != 0) {
                dis = mDistance + "";
            }
            params.put("distance", dis);
            params.put("latitude", String.valueOf(mLat));
            params.put("longitude", String.valueOf(mLon));
            mListAdapter.setLatAndLon(mLat, mLon);
            nearbyUrl = NetworkConfig.getNetConfig().NEARBY_SHOP_LIST_URL;
        } else {
            // Zero coordinates are given to the adapter in city mode.
            mListAdapter.setLatAndLon(0.0, 0.0);
            params.put("cityId", Settings.getCityId() + "");
            nearbyUrl = NetworkConfig.getNetConfig().ALL_SHOP_LIST_URL;
        }
        return NetworkConfig.getUrl(nearbyUrl, params);
    }

    private String getExcludeTagId() {
        // Only category 3 excludes a tag (17); every other category returns an empty string.
        // getUrl and getFilterBean share this, so the list and the map or detail screens use the
        // same exclusion.
        int excludeTagId = -1;

        if (mCategoryId == 3) {
            excludeTagId = 17;
        }

        return excludeTagId == -1 ? "" : excludeTagId + "";
    }

    @Override
    protected void loadFilterData(boolean isOnlyBuy, boolean isAppointment, boolean isOnlyCoupon, String filterId, long minPrice, long maxPrice) {
        this.isAppointment = isAppointment;
        this.isOnlyBuy = isOnlyBuy;
        this.isOnlyCoupon = isOnlyCoupon;
        this.mFilterId = filterId;
        this.mMinPrice = minPrice;
        this.mMaxPrice = maxPrice;
        cleanList();
        loadData(false);
    }


    @Override
    protected void loadCategoryData(String tag, int tagId, int topTagId) {
        // Reloads only on a new category and clears the attribute filter ids.
        // BaseCategoryFragment.loadCategory passes its categoryId as tagId here and its tagId as
        // topTagId.
        if (mCategoryId != tagId) {
            this.mCategoryId = tagId;
            this.mFilterId = "";
            this.mTagId = topTagId;
            LogUtil.d("--------loadCategoryData");
            cleanList();
            loadData(false);
        }
    }

    private void cleanList(){
        if (mListAdapter != null && mListAdapter.getCount() > 0) {
            mListAdapter.clean();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position counts header rows, so the header count is subtracted; a negative or
        // out-of-range index throws and is only logged.
        try {
        	Shop shopPoly;
            shopPoly = mListAdapter.getList().get(position - mListView.getHeaderViewsCount());
            ShopDealListActivity.invoke(getActivity(), shopPoly, getFilterBean(), mDealSrc);
        } catch (Exception e){
            LogUtil.e(e);
        }
    }

    private FilterBean getFilterBean(){
        // Snapshot of the current filters for the map and shop-detail screens; distance and
        // coordinates are filled only in nearby mode.
        FilterBean filterBean = new FilterBean();

        filterBean.areaId = mAreaId;
        filterBean.tagId = mCategoryId;
        filterBean.topTagId = this.mTagId;
        filterBean.excludeTagIds = getExcludeTagId();
        filterBean.tagAttrIds = mFilterId;
        filterBean.isOnlyBuy = isOnlyBuy;
        filterBean.isAppointment = isAppointment;
        filterBean.isOnlyCoupon = isOnlyCoupon;
        filterBean.minPrice = mMinPrice;
        filterBean.maxPrice = mMaxPrice;
        if(mRequestNearby){
            filterBean.distance = String.valueOf(mDistance);
            filterBean.latitude = String.valueOf(mLat);
            filterBean.longitude = String.valueOf(mLon);
        }
        return filterBean;
    }

    private void showLoading() {
        // Full-page loading only when the list is empty; otherwise the list shows its own refresh
        // indicator.
        if(mListAdapter.getCount() == 0){
            mRefreshBar.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        } else {
            mListView.update2RefreshStatus();
        }
    }

    private void finishLoading() {
        //把所有的状态还原，不显示任何底层提示
        mListView.loadMoreComplete();
        mListView.refreshComplete();
    }


    @Override
    public void onRefresh() {
        // isRenew=true; ignored while a request is running.
        if (!mPageRequest.isLoading()) {
            this.loadData(true);
            LogUtil.d("--------onRefresh");
        }
    }

    @Override
    public void onMore() {
        // nextPage reuses the current URL; ignored while loading or once the last page is known.
        if (!mPageRequest.isLoading()) {
            if (!isLastPage) {
                isLoadNextPage = true;
                mPageRequest.nextPage();
                LogUtil.d("--------onMore");
            }
        }
    }

    private class ShopPolyPageResponse extends PageListResponse<Shop> {

        @Override
        public boolean onStartRequest(int page) {
            // Returning false stops any page above 1 once the last page is known, and shows the
            // finished text.
            if(page > 1){
                if(isLastPage){
                    mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }

        @Override
        public void onPageResponse(BeanWraper<Shop> wraper, int page) {
            // Set first so the footer choice below and later onMore calls see it.
            isLastPage = !wraper.hasNext;
            //把所有的状态还原，不显示任何底层提示
            finishLoading();
            mFilterBar.setBarBtnClickable(true);
            //把所有的内容遮盖隐藏掉，显示列表
            mRefreshBar.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            if(CommonUtils.isEmpty(wraper.allBeans)){
                mListView.setHideHeader(); //去掉假数据在加载数据为空时的异常显示
                mListView.setHideFooter();
                mRefreshBar.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                mRefreshBar.setTipContent(mActivity.getString(R.string.list_data_null_big));
            }else{
                mListView.setShowHeader();
                if (!isLastPage) {
                    mListView.setShowFooter();
                }else{
                    mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                }
            }
            //刷新adapter
            mListAdapter.setList(wraper.allBeans);
            mListAdapter.notifyDataSetChanged();
            // Category counts come only from full reloads, never from a next-page response.
            if(!isLoadNextPage){
                loadCategoryNum(wraper.tempMapData);
            }
            isLoadNextPage = false;
        }

        @Override
        public void onError(String exception, Throwable throwable, int page) {
                // Clears the next-page flag so a later full reload still refreshes counts; an
                // empty list gets the full-page error and the footer is hidden.
                isLoadNextPage = false;
                finishLoading();
                mFilterBar.setBarBtnClickable(true);
                if(mListAdapter.getCount() == 0){
                    mRefreshBar.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                    mRefreshBar.setTipContent(mActivity.getString(R.string.app_net_error));
                    mListView.setHideFooter();
                } else {
                    mListView.loadCompleteMsg(mActivity.getString(R.string.pull_click_again_label));
                    mListView.onRefreshMsg("刷新失败");
                }
        }
    }


    private class ShopPloyPageRequest extends PageListRequest<Shop> {
        @Override
        protected BeanWraper<Shop> parseData(String dataSource) {
            return ShopParser.getShopsWraper(dataSource);
        }
    }
}
