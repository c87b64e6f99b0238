/*
 * Shows a paged list of today's shop deals, filtered by category, area or distance, sort order,
 * purchase flags and a price range. Filter-bar, category and filter callbacks update the fields,
 * clear the adapter and call loadData. loadData either starts location first or builds a URL with
 * getUrl and reloads DealPageRequest. DealPageResponse then fills the adapter and sets the header,
 * footer and refresh-bar states. onActivityCreated must run initListRequest before loadData and
 * setListener, because both use mPageRequest and mListAdapter.
 */
package com.fenlezo.android.tuan800.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.TuanGouApplication;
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

import java.util.HashMap;

public class TodayNewDealsFragment extends BaseCategoryFragment {
    /**
     * 0 and -1 both mean no area, so getUrl sends an empty areaId; -1 also shows the nearest view
     * in onAreaSelectedListener.
     */
    private int mAreaId = 0; // 区域id
    private int mTagId = 0;
    /**
     * Only read in nearby mode; 0 is sent as an empty distance parameter.
     */
    private double mDistance;// 距离
    /**
     * Starts at -1, so the first loadCategoryData call with any other type triggers a load; -1 and
     * 0 both send an empty tagId.
     */
    private int mCategoryId = -1;// 分类id
    /**
     * An empty string is the default sort; "distance" makes loadData require coordinates before
     * requesting.
     */
    private String mSort = "";
    private DealPageRequest mPageRequest;
    private ShopPolyListAdapter mListAdapter;
    // others
    private String mFilterId;
    private boolean isOnlyBuy;
    private boolean isAppointment;
    private boolean isOnlyCoupon;
    /**
     * Set from hasNext on every page response; it blocks onMore and any request for a page above
     * 1.
     */
    private boolean isLastPage;
    private ClientPayType.SupportType mPayType;

    private boolean isLoadNextPage = false;
    /**
     * mMinPrice and mMaxPrice use 0 for no bound, which getUrl sends as an empty parameter.
     */
    private long mMinPrice;
    private long mMaxPrice;
    /**
     * mLat and mLon at (0, 0) are treated by loadData as no coordinates yet.
     */
    private double mLat;
    private double mLon;

    /**
     * Selects the nearby-shop URL and adds distance, latitude and longitude to the query;
     * otherwise the city-wide URL with cityId is used.
     */
    private boolean mRequestNearby = false;
    private int mDealSrc;

    /**
     * Turns each raw response into a BeanWraper of shops through ShopParser.
     */
    private class DealPageRequest extends PageListRequest<Shop> {

        @Override
        protected BeanWraper<Shop> parseData(String responseData) {
            return ShopParser.getShopsWraper(responseData);
        }
    }

    private class DealPageResponse extends PageListResponse<Shop> {

        @Override
        public boolean onStartRequest(int page) {
            // 翻页请求不能大于最后一页
            if (page > 1 && isLastPage) {
                mListView.loadDataFinish(mActivity
                        .getString(R.string.pull_data_finish));
                return false;
            }
            return true;
        }

        @Override
        public void onPageResponse(BeanWraper<Shop> wraper, int page) {
            // Runs before the list states below, which read isLastPage to choose between a footer
            // and the finished label.
            isLastPage = !wraper.hasNext;
            finishLoading();
            mFilterBar.setBarBtnClickable(true);
            mRefreshBar.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);

            // An empty result hides the header and footer and shows the empty-list tip in the
            // refresh bar instead.
            if (CommonUtils.isEmpty(wraper.allBeans)) {
                mListView.setHideHeader();
                mListView.setHideFooter();
                mRefreshBar.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                mRefreshBar.setTipContent(mActivity
                        .getString(R.string.list_data_null_big));
            } else {
                mListView.setShowHeader();
                if (!isLastPage) {
                    mListView.setShowFooter();
                } else {
                    mListView.loadDataFinish(mActivity
                            .getString(R.string.pull_data_finish));
                }
            }
            // Replaces the adapter contents with wraper.allBeans on every page, not only the
            // first.
            mListAdapter.setList(wraper.allBeans);
            mListAdapter.notifyDataSetChanged();
            // Category counts are refreshed from tempMapData while isLoadNextPage is false.
            if (!isLoadNextPage) {
                loadCategoryNum(wraper.tempMapData);
                isLoadNextPage = false;
            }
        }

        @Override
        public void onError(String url, Throwable e, int page) {
            finishLoading();
            mFilterBar.setBarBtnClickable(true);
            // With nothing shown yet, the whole view switches to the network-error state;
            // otherwise the list is kept and the footer offers a retry with a refresh-failed
            // message.
            if (mListAdapter.getCount() == 0) {
                mRefreshBar.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                mRefreshBar.setTipContent(mActivity
                        .getString(R.string.app_net_error));
                mListView.setHideFooter();
            } else {
                mListView.loadCompleteMsg(mActivity
                        .getString(R.string.pull_click_again_label));
                mListView.onRefreshMsg("刷新失败");
            }
        }
    }

    @Override
    protected int setContentResId() {
        return R.layout.layer_category_all;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pay type is sent as supportType by getUrl, and the deal source is passed on item
        // click.
        mPayType = ClientPayType.SupportType.AUTO_DAIGOU;
        mDealSrc = AppConfig.DealSrc.SRC_TODAY_DEAL;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first loadData runs before setListener registers the location listener; this works
        // because mSort is empty and mRequestNearby is false at that point, so no location is
        // started.
        mFilterBar.setAreaDefault(mType);
        initListRequest();
        loadData(false);
        setListener();
    }

    private void initListRequest() {
        mListView = (ScrollOverListView) mFilterContentView
                .findViewById(R.id.lv_my_order);
        mListAdapter = new ShopPolyListAdapter(this.getActivity());
        mListAdapter.setListView(mListView);
        mListView.setAdapter(mListAdapter);

        mPageRequest = new DealPageRequest();
        mPageRequest.setPageResponseListener(new DealPageResponse());
    }

    private void setListener() {
        mListView.setOnPullDownListener(this);
        mListView.setOnItemClickListener(this);

        mRefreshBar.setPicClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the refresh-bar picture reloads with refreshClick set only when
                // getCurrentStatus returns true.
                if (mRefreshBar.getCurrentStatus()) {
                    loadData(true);
                }
            }
        });

        mFilterBar.setFilterContentSelectedListener(new DealFilterBarView.DealFilterOnClickListener() {

            @Override
            public void onDistanceSelectedListener(double distance) {
                // Picking a distance clears the area and enters nearby mode; it reloads only when
                // the distance differs from the current one.
                mAreaId = 0;
                if (mDistance != distance) {
                    mRequestNearby = true;
                    mFilterContent.updateSortId();
                    mFilterBar.setNearestViewVisible(true);
                    mFilterBar.setLocationViewVisible(true);
                    mDistance = distance;
                    cleanList();
                    loadData(false);
                }
            }

            @Override
            public void onAreaSelectedListener(int areaId) {
                // Picking an area zeroes the distance and leaves nearby mode. A "distance" sort is
                // then reset to the default entry at index 0, since no coordinates are sent any
                // more.
                mDistance = 0;
                if (mAreaId != areaId) {
                    mRequestNearby = false;
                    mFilterBar.setLocationViewVisible(false);
                    mAreaId = areaId;
                    mFilterContent.updateSortIdByArea(areaId);
                    mFilterBar.setNearestViewVisible(areaId == -1);

                    if (mSort.equals("distance")) {
                        mSort = "";
                        mFilterBar.setSortId(0, "默认排序");
                    }
                    cleanList();
                    loadData(false);
                }
            }

            @Override
            public void onSortSelectedListener(String sort) {
                if (!mSort.equals(sort)) {
                    mSort = sort;
                    // Choosing the distance sort outside nearby mode forces nearby mode: area 0,
                    // distance 2 and the near category shown in the bar. If mLat and mLon are
                    // still 0, loadData then starts location.
                    if (mSort.equals("distance")
                            && !mRequestNearby) {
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

        // 定位成功获取位置请求数据，如果无法定位，则停止请求数据
        mLocation.setOnLocationListener(new LocationView.OnLocationListener() {

            @Override
            public void locationError() {
                // Mirrors onError's two cases, but no request was sent, so the footer is left as
                // it is.
                if (mListAdapter.getCount() == 0) {
                    mRefreshBar.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                    mRefreshBar.setTipContent(mActivity
                            .getString(R.string.app_net_error));
                } else {
                    mListView.loadCompleteMsg(mActivity
                            .getString(R.string.pull_click_again_label));
                    mListView.onRefreshMsg("刷新失败");
                }
                mFilterBar.setBarBtnClickable(true);
            }

            @Override
            public void getLocation(double lat, double lon) {
                // Storing the coordinates lets later loadData calls in nearby mode skip location,
                // and getUrl reads them here.
                mLat = lat;
                mLon = lon;

                mPageRequest.setBaseUrl(getUrl());
                mPageRequest.reload();
            }

            @Override
            public void getAddress(MAddress address) {
            }
        });
        mLocation.setMapOnclick(new LocationView.MapOnclick() {
            public void onClick(View v) {
                MapDealActivity.invoke(mActivity, getFilterBean(), false);
            }
        });
    }

    private void loadData(boolean refreshClick) {
        // Cancels any running request before starting one for the new filter state.
        if (mPageRequest.isLoading()) {
            mPageRequest.cancelRequest();
            LogUtil.d("--------cancelRequest");
        }
        showLoading();

        // A distance sort or nearby mode with no application location, or with no coordinates
        // stored yet, starts location first. The request is then sent from getLocation once mLat
        // and mLon are set.
        if ((mSort.equals("distance") || mRequestNearby)
                && (TuanGouApplication.mLocation == null || (mLat == 0 && mLon == 0))) {
            mLocation.startLocation();
        } else {
            mPageRequest.setBaseUrl(getUrl());
            mPageRequest.reload();
        }

        // The network check runs after the request was started, so it only changes the refresh bar
        // and request settings. The cache time 3 * 60 * 1000 gives 180000 ms.
        boolean isNetAvailable = NetStatusUtils.isNetAvailable();
        if (!isNetAvailable) {
            mRefreshBar.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            mRefreshBar.setTipContent(mActivity
                    .getString(R.string.app_net_error_msg));
        } else {
            if (refreshClick) {
                mPageRequest.setImmediateLoad(true);
            }
            //3分钟
            mPageRequest.setCacheTime(3 * 60 * 1000L);
        }
    }

    private String getUrl() {
        // Empty strings stand for unset filters. Example: mCategoryId 3 and mAreaId 0 give tagId
        // "3", excludeTagIds "17" and areaId "".
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        String _cate = "";
        if (mCategoryId != -1 && mCategoryId != 0) {
            _cate += mCategoryId;
        }
        paramsMap.put("tagId", _cate);
        paramsMap.put("excludeTagIds", getExcludeTagId());
        String _area = "";
        if (mAreaId != -1 && mAreaId != 0) {
            _area += mAreaId;
        }
        paramsMap.put("areaId", _area);
        paramsMap.put("sort", mSort);
        // Each flag sends a fixed string when set and an empty string otherwise.
        paramsMap.put("coupons", isOnlyCoupon ? "true" : "");
        paramsMap.put("appointment", isAppointment ? "false" : "");
        paramsMap.put("purchase", isOnlyBuy ? "true" : "");
        paramsMap.put("tagAttrIds", mFilterId);
        paramsMap.put("minPrice", mMinPrice == 0 ? "" : "" + mMinPrice);
        paramsMap.put("maxPrice", mMaxPrice == 0 ? "" : "" + mMaxPrice);
        paramsMap.put("today", "true");
        paramsMap.put("tagdata", "true");
        paramsMap.put("imgType", "all");
        paramsMap.put("metadata", "true");
        paramsMap.put("imgModel", "webp");
        paramsMap.put("supportType", mPayType.toString());
        paramsMap.put("autoDistance", "false");

        String baseUrl;
        if (mRequestNearby) {
            // A distance of 2 is sent as "2.0", and 0 is sent as an empty string.
            paramsMap.put("distance", mDistance == 0 ? "" : String.valueOf("" + mDistance));
            paramsMap.put("latitude", String.valueOf(mLat));
            paramsMap.put("longitude", String.valueOf(mLon));
            // The adapter receives the request coordinates in nearby mode and (0, 0) in city mode.
            mListAdapter.setLatAndLon(mLat, mLon);
            baseUrl = NetworkConfig.getNetConfig().NEARBY_SHOP_LIST_URL;
        } else {
            mListAdapter.setLatAndLon(0, 0);
            paramsMap.put("cityId", "" + Settings.getCityId());
            baseUrl = NetworkConfig.getNetConfig().ALL_SHOP_LIST_URL;
        }
        return NetworkConfig.getUrl(baseUrl, paramsMap);
    }

    private String getExcludeTagId() {
        // Only category 3 yields an excluded tag (17); every other category gives an empty string.
        int defTagId = -1;
        // 分类3时排除标签17
        switch (mCategoryId) {
            case 3:
                defTagId = 17;
                break;
            default:
                break;
        }
        return defTagId == -1 ? "" : "" + defTagId;
    }

    @Override
    protected void loadCategoryData(String title, int type, int tagId) {
        // Reloads only when the category changes, and clears mFilterId so an attribute filter from
        // the previous category is not sent; tagId is kept for FilterBean's topTagId.
        if (mCategoryId != type) {
            mCategoryId = type;
            mFilterId = "";
            mTagId = tagId;
            cleanList();
            loadData(false);
        }
    }

    @Override
    protected void loadFilterData(boolean onlyBuy, boolean preengage,
                                  boolean coupon, String filterId, long minPrice, long maxPrice) {
        // Unlike the category and filter-bar handlers, this one always clears and reloads, even
        // when nothing changed.
        this.isAppointment = preengage;
        this.isOnlyBuy = onlyBuy;
        this.isOnlyCoupon = coupon;
        this.mFilterId = filterId;
        this.mMinPrice = minPrice;
        this.mMaxPrice = maxPrice;

        cleanList();
        loadData(false);
    }

    private void cleanList() {
        // The null check covers calls made before initListRequest has created the adapter.
        if (mListAdapter != null && mListAdapter.getCount() > 0) {
            mListAdapter.clean();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Item positions include list headers, so the header count is subtracted; for example,
        // position 1 with one header maps to shop index 0.
        Shop shop = mListAdapter.getList().get(
                position - mListView.getHeaderViewsCount());
        ShopDealListActivity.invoke(this.getActivity(), shop, getFilterBean(),
                mDealSrc);
    }

    /**
     * Packs the same filter state that getUrl uses for the map and shop-detail screens; distance
     * and coordinates are set only in nearby mode, and isToday is always true.
     */
    private FilterBean getFilterBean() {
        FilterBean filterBean = new FilterBean();
        filterBean.areaId = mAreaId;
        filterBean.tagId = mCategoryId;
        filterBean.topTagId = mTagId;
        filterBean.excludeTagIds = getExcludeTagId();
        filterBean.tagAttrIds = mFilterId;
        filterBean.isOnlyBuy = isOnlyBuy;
        filterBean.isAppointment = isAppointment;
        filterBean.isOnlyCoupon = isOnlyCoupon;
        filterBean.minPrice = mMinPrice;
        filterBean.maxPrice = mMaxPrice;
        filterBean.isToday = true;
        if (mRequestNearby) {
            filterBean.distance = String.valueOf(mDistance);
            filterBean.latitude = String.valueOf(mLat);
            filterBean.longitude = String.valueOf(mLon);
        }
        return filterBean;
    }

    @Override
    public void onRefresh() {
        // Pull-down refreshes are ignored while a request is running; otherwise the load is marked
        // as a refresh click.
        if (!mPageRequest.isLoading()) {
            loadData(true);
        }
    }

    @Override
    public void onMore() {
        // Asks for the next page only when no request is running and the last page has not been
        // reached; onStartRequest checks the last page again.
        if (!mPageRequest.isLoading() && !isLastPage) {
            mPageRequest.nextPage();
        }
    }

    private void showLoading() {
        // With an empty list, the full refresh-bar loading state is shown; otherwise the list's
        // own refresh header is used so the current shops stay visible.
        if (mListAdapter.getCount() == 0) {
            mRefreshBar.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        } else {
            mListView.update2RefreshStatus();
        }
    }

    private void finishLoading() {
        // Resets both the load-more footer and the pull-down header, whichever one started the
        // request.
        mListView.loadMoreComplete();
        mListView.refreshComplete();
    }
}
