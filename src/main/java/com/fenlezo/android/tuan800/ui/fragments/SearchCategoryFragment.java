/*
 * Shows the shop results of a keyword search as a paged list that the user narrows by area,
 * distance, sort order, category and extra filters. The arguments supply the keyword and a flag,
 * and onActivityCreated wires the views and starts the first load. Each filter callback updates
 * the query fields, clears the adapter and calls loadData. In nearby or distance-sort mode,
 * loadData starts location and the location callback builds the URL; otherwise loadData builds the
 * URL and reloads directly. DealPageResponse receives each page, tracks whether the last page was
 * reached and drives the list and status views. getFilterBean copies the same query fields for the
 * map and shop screens.
 */
package com.fenlezo.android.tuan800.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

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
import com.fenlezo.android.tuan800.ui.SearchActivity;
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

/**
 * 团购搜索结果。
 */
public class SearchCategoryFragment extends BaseCategoryFragment {
    // 关键字
    private String mSearchKey;

    /**
     * Search text shown at the top; clicking it reopens the search screen with this text.
     */
    private TextView mSearchBoxText;

    /**
     * Both 0 and -1 mean no area and are sent as an empty areaId.
     */
    private int mAreaId = 0;

    // 分类id
    private int mCategoryId;

    // 排序方式
    private String mSort = "";

    /**
     * A bound of 0 means no lower limit and is sent as an empty string.
     */
    private long mMinPrice;

    /**
     * A bound of 0 means no upper limit and is sent as an empty string.
     */
    private long mMaxPrice;

    /**
     * Sent as tagAttrIds; reset to an empty string whenever the category group changes.
     */
    private String mFilterId;

    private boolean isAppointment = false;

    private boolean isOnlyBuy;

    private boolean isOnlyCoupon;

    /**
     * Fixed to the search source in onCreate and passed on to the shop deal list.
     */
    private int mDealSrc;

    /**
     * Radius sent only in nearby mode, where 0 is sent empty; choosing distance sort outside
     * nearby mode sets it to 2.0.
     */
    private double mDistance;

    // 当前的经纬度
    private double mLat;

    /**
     * Written only by the location callback, together with mLat, before the nearby URL is built.
     */
    private double mLon;

    /**
     * One request object, created in initView, serves every reload and every next-page call.
     */
    private DealPageRequest mRequest;

    private ShopPolyListAdapter mListAdapter;

    /**
     * Fixed to AUTO_DAIGOU in initView and sent as supportType.
     */
    private ClientPayType.SupportType mPayType;

    /**
     * True only while a next-page request is outstanding; while it is true, category counts are
     * not refreshed.
     */
    private boolean isLoadNextPage = false;

    /**
     * When true, the query carries coordinates and a radius, and loading waits for a location fix.
     */
    private boolean mRequestNearby = false;

    /**
     * Set from loadCategoryData's categoryId and used only as topTagId in getFilterBean.
     */
    private int mTagId;

    @Override
    protected int setContentResId() {
        return R.layout.layout_category_search;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments bundle must be set; without it these calls throw a NullPointerException.
        mType = bundle.getInt("category_fragment_flag");
        mSearchKey = bundle.getString("search_key");
        mDealSrc = AppConfig.DealSrc.SRC_SEARCH;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFilterBar.setAreaDefault(mType);
        initSearchBox();
        // initSearchBox has to run first because initView ends by writing the keyword into
        // mSearchBoxText.
        initView();
    }

    private void initSearchBox() {
        mSearchBoxText = (TextView) mFilterContentView.findViewById(R.id.tv_search_box_text);
    }

    private void initView() {
        mListView = (ScrollOverListView) mFilterContentView.findViewById(R.id.lv_my_order);
        mRefreshBar = (RefreshDataView) mFilterContentView.findViewById(R.id.v_refresh_data);
        mListAdapter = new ShopPolyListAdapter(mActivity);
        mListAdapter.setListView(mListView);
        mListView.setAdapter(mListAdapter);
        mRequest = new DealPageRequest();
        // The listener is attached before loadData so that the first page reaches
        // DealPageResponse.
        mRequest.setPageResponseListener(new DealPageResponse());
        mPayType = ClientPayType.SupportType.AUTO_DAIGOU;
        // This first load always goes straight to the URL, because mSort starts empty and
        // mRequestNearby starts false; the location listener is registered afterwards in
        // setListener.
        loadData(false);
        setListener();
        mSearchBoxText.setText(mSearchKey);
    }

    private void loadData(boolean isRenew) {
        // An in-flight request is cancelled so a stale response cannot overwrite the list for the
        // new query.
        boolean isLoading = mRequest.isLoading();
        if (isLoading) {
            mRequest.cancelRequest();
            LogUtil.d("--------cancelRequest");
        }
        // A fresh load replaces the whole list, so its response should also refresh the category
        // counts.
        isLoadNextPage = false;
        showLoading();
        // Distance sort and nearby mode need coordinates, so the reload happens in the location
        // callback instead.
        if (mSort.equals("distance") || mRequestNearby) {
            mLocation.startLocation();
        } else {
            mRequest.setBaseUrl(getUrl());
            mRequest.reload();
        }
        // This check runs after the request or location was started; offline, the list is emptied
        // and the no-network tip is shown anyway.
        if (!NetStatusUtils.isNetAvailable()) {
            mListAdapter.setList(new ArrayList<Shop>());
            mRefreshBar.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            mRefreshBar.setTipContent(mActivity.getString(R.string.app_net_error_msg));
        } else {
            if (isRenew) {
                mRequest.setImmediateLoad(true);
            }
            // 180000 ms is three minutes of cache.
            mRequest.setCacheTime(180000L);
        }
    }

    private String getUrl() {
        HashMap<String, String> params = new HashMap<String, String>();
        // For example, mAreaId 0 or -1 gives areaId "", and 12 gives "12".
        params.put("areaId", (mAreaId == -1 || mAreaId == 0) ? "" : mAreaId + "");
        params.put("tagId", (mCategoryId == -1 || mCategoryId == 0) ? "" : mCategoryId + "");
        params.put("excludeTagIds", getExcludeTagId());
        params.put("sort", mSort);
        params.put("coupons", isOnlyCoupon ? "true" : "");
        params.put("appointment", isAppointment ? "false" : "");
        params.put("purchase", isOnlyBuy ? "true" : "");
        params.put("tagAttrIds", mFilterId);
        params.put("minPrice", (mMinPrice == 0) ? "" : mMinPrice + "");
        params.put("maxPrice", (mMaxPrice == 0) ? "" : mMaxPrice + "");
        params.put("metadata", "true");
        params.put("tagdata", "true");
        params.put("imgType", "all");
        params.put("imgModel", "webp");
        params.put("supportType", mPayType.toString());
        params.put("q", mSearchKey);
        params.put("autoDistance", "false");
        String url;
        // Both branches use the same search URL. Nearby mode adds a radius and coordinates and
        // hands them to the adapter; otherwise the adapter gets 0, 0 and the query carries the
        // saved city id.
        if (mRequestNearby) {
            params.put("distance", mDistance == 0 ? "" : mDistance + "");
            params.put("latitude", mLat + "");
            params.put("longitude", mLon + "");
            mListAdapter.setLatAndLon(mLat, mLon);
            url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().SEARCH_SHOP_LIST_URL, params);
        } else {
            mListAdapter.setLatAndLon(0, 0);
            params.put("cityId", Settings.getCityId() + "");
            url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().SEARCH_SHOP_LIST_URL, params);
        }
        return url;
    }

    // 过滤分类
    private String getExcludeTagId() {
        // A category id of 3 yields "17"; every other id yields an empty string, meaning no
        // exclusion.
        int tagId = -1;
        if (mCategoryId == 3) {
            tagId = 17;
        } else {
            tagId = -1;
        }

        return tagId == -1 ? "" : tagId + "";
    }

    private void setListener() {
        mListView.setOnPullDownListener(this);
        mListView.setOnItemClickListener(this);
        mLocation.setOnLocationListener(new LocationView.OnLocationListener() {
            @Override
            public void getLocation(double lat, double lon) {
                mLat = lat;
                mLon = lon;
                mRequest.setBaseUrl(getUrl());
                mRequest.reload();
            }

            @Override
            public void getAddress(MAddress address) {
            }

            @Override
            public void locationError() {
                // With an empty list, the failure takes over the status bar; otherwise the
                // existing rows stay and the pull views show a retry message.
                if (mListAdapter.getCount() == 0) {
                    mRefreshBar.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                    mRefreshBar.setTipContent(mActivity.getString(R.string.app_net_error));
                } else {
                    mListView.loadCompleteMsg(mActivity.getString(R.string.pull_click_again_label));
                    mListView.onRefreshMsg("刷新失败");
                }
                // The filter bar buttons are re-enabled here, as on any finished load.
                mFilterBar.setBarBtnClickable(true);
            }
        });
        mLocation.setMapOnclick(new LocationView.MapOnclick() {

            @Override
            public void onClick(View v) {
                MapDealActivity.invoke(mActivity, getFilterBean(), true);
            }
        });
        mFilterBar.setFilterContentSelectedListener(new DealFilterBarView.DealFilterOnClickListener() {

            @Override
            public void onDistanceSelectedListener(double meter) {
                // The area is always cleared, but a reload happens only when the radius changes;
                // picking 1000 twice reloads once.
                mAreaId = 0;
                if (mDistance != meter) {
                    mRequestNearby = true;
                    mFilterContent.updateSortId();
                    mFilterBar.setNearestViewVisible(true);
                    mFilterBar.setLocationViewVisible(true);
                    mDistance = meter;
                    cleanList();
                    loadData(false);
                }
            }

            @Override
            public void onAreaSelectedListener(int areaId) {
                // Choosing an area leaves nearby mode, so distance sort is reset to the default,
                // because the area query carries no coordinates.
                mDistance = 0;
                if (mAreaId != areaId) {
                    mRequestNearby = false;
                    mFilterBar.setLocationViewVisible(false);
                    mAreaId = areaId;
                    mFilterContent.updateSortIdByArea(areaId);
                    // Area -1 shows the nearest option; any other area hides it.
                    mFilterBar.setNearestViewVisible(areaId == -1 ? true : false);
                    if (mSort.equals("distance")) {
                        mSort = "";
                        mFilterBar.setSortId(0, "默认排序");
                    }
                    cleanList();
                    loadData(false);
                }
            }

            @Override
            public void onSortSelectedListener(String sortType) {
                // Selecting the current sort again does nothing.
                if (!mSort.equals(sortType)) {
                    mSort = sortType;
                    // Distance sort needs coordinates, so outside nearby mode it switches to
                    // nearby with area 0 and a 2.0 radius.
                    if (mSort.equals("distance") && !mRequestNearby) {
                        mAreaId = 0;
                        mDistance = 2.0;
                        mRequestNearby = true;
                        mFilterBar.setAreaDefault(AppConfig.NEAR_CATEGORY);
                        mFilterBar.setLocationViewVisible(true);
                    }

                    cleanList();
                    loadData(false);
                }
            }
        });

        mRefreshBar.setPicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry click reloads only when the refresh view reports true for its current
                // status.
                if (mRefreshBar.getCurrentStatus())
                    loadData(true);
            }
        });

        mSearchBoxText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, SearchActivity.class);
                // Passes the CharSequence currently in the search box as the search_key extra.
                i.putExtra("search_key", mSearchBoxText.getText());
                startActivity(i);
            }
        });

    }

    @Override
    protected void loadCategoryData(String categoryName, int groupId, int categoryId) {

        // Only a change of group reloads; a new categoryId within the same group is ignored.
        if (mCategoryId != groupId) {
            mCategoryId = groupId;
            mFilterId = "";
            mTagId = categoryId;
            cleanList();
            loadData(false);
        }

    }

    @Override
    protected void loadFilterData(boolean isOnlyBuy, boolean isAppointment, boolean isOnlyCoupon, String filterId,
            long mMinPrice, long mMaxPrice) {
        // Unlike the other callbacks, this one always clears and reloads, even when nothing
        // changed.
        this.isAppointment = isAppointment;
        this.isOnlyBuy = isOnlyBuy;
        this.isOnlyCoupon = isOnlyCoupon;
        this.mFilterId = filterId;
        this.mMinPrice = mMinPrice;
        this.mMaxPrice = mMaxPrice;
        cleanList();
        loadData(false);
    }

    private void cleanList() {
        // mListAdapter is null until initView runs, so a callback that arrives earlier is harmless
        // here.
        if (mListAdapter != null && mListAdapter.getCount() > 0) {
            mListAdapter.clean();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header rows, so the header count is subtracted to index the
        // adapter's list.
        Shop shopPoly = mListAdapter.getList().get(position - mListView.getHeaderViewsCount());
        ShopDealListActivity.invoke(getActivity(), shopPoly, getFilterBean(), mDealSrc);
    }

    private FilterBean getFilterBean() {
        FilterBean bean = new FilterBean();
        bean.areaId = mAreaId;
        bean.tagId = mCategoryId;
        bean.topTagId = mTagId;
        bean.excludeTagIds = getExcludeTagId();
        bean.tagAttrIds = mFilterId;
        bean.isOnlyBuy = isOnlyBuy;
        bean.isAppointment = isAppointment;
        bean.isOnlyCoupon = isOnlyCoupon;
        bean.minPrice = mMinPrice;
        bean.maxPrice = mMaxPrice;
        bean.searchKey = mSearchKey;
        // Coordinates and radius are included only in nearby mode, matching what getUrl sent.
        if (mRequestNearby) {
            bean.distance = String.valueOf(mDistance);
            bean.latitude = String.valueOf(mLat);
            bean.longitude = String.valueOf(mLon);
        }
        return bean;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh is ignored while any request is loading.
        if (!mRequest.isLoading()) {
            loadData(true);
        }
    }

    @Override
    public void onMore() {
        if (!mRequest.isLoading()) {
            // The flag is set before nextPage so the response skips the category count refresh.
            isLoadNextPage = true;
            mRequest.nextPage();
        }
    }

    private void showLoading() {
        // An empty list shows the full-screen loading state; a populated list shows the list's own
        // refresh header instead.
        if (mListAdapter.getCount() == 0) {
            mRefreshBar.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        } else {
            mListView.update2RefreshStatus();
        }
    }

    class DealPageRequest extends PageListRequest<Shop> {

        @Override
        protected BeanWraper<Shop> parseData(String data) {
            return ShopParser.getShopsWraper(data);
        }

    }

    // 回调接口
    class DealPageResponse extends PageListResponse<Shop> {

        /**
         * Carried from one response to the next; it blocks later page requests once a short page
         * arrives.
         */
        private boolean isLastPage;

        @Override
        public boolean onStartRequest(int page) {
            boolean startRequest = true;
            // Page 1 is always requested, so a reload works even after the last page was reached.
            if (page > 1 && isLastPage) {
                mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                startRequest = false;
            }
            return startRequest;
        }

        @Override
        public void onPageResponse(BeanWraper<Shop> wraper, int page) {
            mListView.setVisibility(View.VISIBLE);
            // With a page size of 20, a second page of 15 shops and 35 in total gives true,
            // because currentBeans has fewer than 20 items; a null currentBeans also counts as
            // last.
            isLastPage = (wraper.allBeans.size() < mRequest.getPageSize())
                    || (wraper.currentBeans == null || wraper.currentBeans.size() < mRequest.getPageSize());
            finishLoading();
            mFilterBar.setBarBtnClickable(true);
            mRefreshBar.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);

            // An empty result on page 1 shows a not-found tip that names the keyword; an empty
            // later page only hides the header and footer.
            if (CommonUtils.isEmpty(wraper.allBeans)) {// 后台返回无对象时
                mListView.setHideHeader();
                mListView.setHideFooter();
                if (page == 1) {
                    mRefreshBar.setVisibility(View.VISIBLE);
                    mRefreshBar.setTipContent("找不到与“" + mSearchKey + "”相关的团购");
                    mRefreshBar.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                }
            } else {
                mListView.setShowHeader();
                if (wraper.hasNext) {
                    mListView.setShowFooter();
                } else {
                    mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                }
            }
            // The adapter gets the accumulated allBeans, not just the current page.
            mListAdapter.setList(wraper.allBeans);
            mListAdapter.notifyDataSetChanged();
            if (!isLoadNextPage) {
                // Category counts come only with a fresh load, not with a next page.
                loadCategoryNum(wraper.tempMapData);
            }
            isLoadNextPage = false;

        }

        @Override
        public void onError(String errorMsg, Throwable error, int page) {
            finishLoading();
            mFilterBar.setBarBtnClickable(true);
            // As in locationError, an empty list takes the full error view; otherwise the rows are
            // kept and a retry message is shown.
            if (mListAdapter.getCount() == 0) {
                mListView.setHideFooter();
                mRefreshBar.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                mRefreshBar.setTipContent(mActivity.getString(R.string.app_net_error));
            } else {
                mListView.loadCompleteMsg(mActivity.getString(R.string.pull_click_again_label));
                mListView.onRefreshMsg("刷新失败");
            }
        }
    }

    private void finishLoading() {
        // Both pull states are closed, because either a refresh or a load-more may have started
        // the request.
        mListView.loadMoreComplete();
        mListView.refreshComplete();
    }

}
