/*
 * Shows a paged list of shops, either near the user's location or in a chosen city area, narrowed
 * by category, sort order, price range and purchase options. Filter-bar callbacks and the
 * overridden category and filter hooks update the fields, clear the list and call loadData. On the
 * nearby path, loadData starts location lookup, and the location listener builds the URL and
 * reloads once coordinates arrive; otherwise loadData builds the URL and reloads directly.
 * NearbyPageRequest parses each page into a BeanWraper, and NearbyPageResponse fills the adapter
 * and blocks next-page requests when no more pages exist. The shared isLoadNextPage flag tells a
 * fresh load from paging, so category counts are refreshed only on fresh loads.
 */
package com.fenlezo.android.tuan800.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.Category;
import com.fenlezo.android.tuan800.beans.FilterBean;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.ShopParser;
import com.fenlezo.android.tuan800.tables.CategoryTable;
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

/**
 * Description :附近团购
 */
public class NearbyCategoryFragment extends BaseCategoryFragment{
    /**
     * getUrl treats both 0 and -1 as "no area" and sends an empty areaId for either.
     */
    private int mAreaId = 0;//区域id
    /**
     * -1 means no category, and the deferred task in onActivityCreated then skips filter setup;
     * getUrl sends an empty tagId for -1 and for 0.
     */
    private int mCategoryId = -1;//大分类id
    private int mExcludeTagIds = -1;//排除分类id
    private int mTagId = -1;//分类id
    private String mSort = "";//排序规则
    private String mFilterId;//二级分类id
    private boolean isOnlyCoupon, isAppointment, isOnlyBuy;//仅可抵用券/仅可预约/只可购买
    private double mLat, mLon;//经纬度
    private boolean isLoadNextPage = false; //是否是请求下一页
    private long mMinPrice, mMaxPrice;//最大最小价格
    /**
     * Chooses the nearby endpoint, which sends distance and coordinates, over the city-wide
     * endpoint. Area selection sets it false; distance selection and the distance sort set it
     * true.
     */
    private boolean mRequestNearby = true;//附近团购
    private NearbyPageRequest mRequest;
    private Category mCategory; //大分类
    private ShopPolyListAdapter mListAdapter;
    /**
     * While true, getUrl sends autoDistance=true. It is cleared only by the first nearby response
     * that carries a non-zero distance different from mDistance.
     */
    private boolean isFirstIn = true;//第一次进入
    /**
     * Starts at 2; a value of 0 leaves the distance parameter empty in getUrl.
     */
    private double mDistance = 2;//离我现在的距离
    private ClientPayType.SupportType mPayType;//支付类型
    private int mDealSrc;//统计


    @Override
    protected int setContentResId() {
        return R.layout.layer_category_nearby;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mType = args.getInt("category_fragment_flag");
        // Both ids start from the same argument; loadCategoryData later sets mTagId to the top tag
        // id, so the two can differ.
        mTagId = mCategoryId = args.getInt("category_id");
        mCategory = CategoryTable.getInstance().getCategoryById(mCategoryId);
        mPayType = ClientPayType.SupportType.AUTO_DAIGOU;
        mDealSrc = AppConfig.DealSrc.SRC_NEARBY;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFilterBar.setAreaDefault(mType);
        initView();
        // Posting defers filter refresh and category selection until the current main-thread work
        // finishes, so they run after initView has set up the list and issued the first loadData.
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

    private void initView() {
        mListView = (ScrollOverListView) mFilterContentView.findViewById(R.id.lv_my_order);
        mRefreshBar = (RefreshDataView) mFilterContentView.findViewById(R.id.v_refresh_data);
        mListAdapter = new ShopPolyListAdapter(mActivity);
        mListAdapter.setListView(mListView);
        mListView.setAdapter(mListAdapter);
        // The request must exist before loadData runs, because loadData calls isLoading and
        // cancelRequest on it.
        mRequest = new NearbyPageRequest();
        mRequest.setPageResponseListener(new NearbyPageResponse());
        setListener();
        loadData(false);
    }

    /**
     * isRenew is true only from onRefresh and the refresh bar's click, and it then sets immediate
     * load on the request. Any request still running is cancelled first, so only the newest filter
     * state produces a response.
     */
    private void loadData(boolean isRenew) {
        // A fresh load, so onPageResponse will reload category counts for it.
        isLoadNextPage = false;
        if (mRequest.isLoading()) {
            mRequest.cancelRequest();
            LogUtil.d("--------cancelRequest");
        }
        showLoading();
        // On this path nothing is reloaded here; the getLocation callback builds the URL and
        // reloads once coordinates are known.
        if (mSort.equals("distance") || mRequestNearby) {
            mLocation.startLocation();
        } else {
            mRequest.setBaseUrl(getUrl());
            mRequest.reload();
        }
        // The network check runs after the request or location lookup has already been started;
        // when offline it empties the list and shows the no-network tip.
        if (!NetStatusUtils.isNetAvailable()) {
            mListAdapter.setList(new ArrayList<Shop>());
            mRefreshBar.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            mRefreshBar.setTipContent(mActivity.getString(R.string.app_net_error_msg));
        } else {
            if (isRenew) {
                mRequest.setImmediateLoad(true);
            }
            // 3 * 60 * 1000 = 180000 ms, so the cache time is three minutes.
            mRequest.setCacheTime(3 * 60 * 1000);
        }
    }

    /**
     * As a side effect, this sets the adapter's coordinates: the current ones on the nearby path,
     * and (0, 0) otherwise. Example: category 3, nearby, mDistance 2 gives tagId "3",
     * excludeTagIds "17" and distance "2.0", because a double concatenated with "" prints its
     * decimal part.
     */
    private String getUrl() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("areaId", mAreaId != -1 && mAreaId != 0 ? mAreaId + "" : "");
        params.put("tagId", mCategoryId != -1 && mCategoryId != 0 ? mCategoryId + "" : "");// 当前tag
        params.put("excludeTagIds", getExcludeTagId());// 排除的tag
        params.put("sort", mSort);// 排序方式
        params.put("coupons", isOnlyCoupon ? "true" : "");// 是否有优惠券
        params.put("appointment", isAppointment ? "false" : "");// isAppointment？
        params.put("purchase", isOnlyBuy ? "true" : "");// isPurchasable？
        params.put("tagAttrIds", mFilterId); // 二级标签的id或者筛选条件id
        params.put("minPrice", mMinPrice == 0 ? "" : mMinPrice + "");// 最低价格
        params.put("maxPrice", mMaxPrice == 0 ? "" : mMaxPrice + "");// 最高价格
        params.put("metadata", "true");// 返回的团购信息中是否包含元数据
        params.put("tagdata", "true");// 返回的分类信息中是否包含元数据
        params.put("imgType", "all");// 获取的图片格式为统一字段返回
        params.put("imgModel", "webp");// 获取的图片类型为webp
        params.put("supportType", mPayType.toString());//支付类型
        params.put("autoDistance", isFirstIn ? "true" : "false");
        // Only the nearby branch sends distance and coordinates; the city-wide branch sends the
        // city id from Settings.
        if (mRequestNearby) {
            params.put("distance", mDistance != 0 ? (mDistance + "") : "");
            params.put("latitude", String.valueOf(mLat));
            params.put("longitude", String.valueOf(mLon));
            mListAdapter.setLatAndLon(mLat, mLon);
            return NetworkConfig.getUrl(NetworkConfig.getNetConfig().NEARBY_SHOP_LIST_URL, params);
        } else {
            mListAdapter.setLatAndLon(0, 0);
            params.put("cityId", Settings.getCityId() + "");
            return NetworkConfig.getUrl(NetworkConfig.getNetConfig().ALL_SHOP_LIST_URL, params);
        }
    }

    /**
     * Only category 3 maps to an excluded tag (17); every other category yields an empty string.
     */
    private String getExcludeTagId() {
        int id = -1;
        switch (mCategoryId) {
        case 3:
            id = 17;
            break;
        }
        return id == -1 ? "" : id + "";
    }

    private void setListener() {
        mListView.setOnPullDownListener(this);
        mListView.setOnItemClickListener(this);
        mRefreshBar.setPicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap reloads only when the refresh bar reports true from getCurrentStatus.
                if (mRefreshBar.getCurrentStatus()) {
                    loadData(true);
                }
            }
        });
        mLocation.setOnLocationListener(new LocationView.OnLocationListener() {
            @Override
            public void getLocation(double lat, double lon) {
                // The coordinates must be stored before getUrl runs, because getUrl reads mLat and
                // mLon.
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
                // With an empty list the error is shown on the refresh bar; otherwise the list
                // keeps its rows and shows retry and failure messages. In both cases the filter
                // bar is made clickable again.
                if (mListAdapter.getCount() == 0) {
                    mRefreshBar.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                    mRefreshBar.setTipContent(mActivity.getString(R.string.app_net_error));
                } else {
                    mListView.loadCompleteMsg(mActivity.getString(R.string.pull_click_again_label));
                    mListView.onRefreshMsg("刷新失败");
                }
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
                // The area is reset even when the distance is unchanged, but a reload happens only
                // when the distance actually changes.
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
                // The distance is zeroed before the comparison. The distance sort is dropped
                // because area mode sends no coordinates, and the sort bar goes back to its first
                // entry.
                mDistance = 0;
                if (mAreaId != areaId) {
                    mRequestNearby = false;
                    mFilterBar.setLocationViewVisible(false);
                    mAreaId = areaId;
                    mFilterContent.updateSortIdByArea(areaId);
                    // The nearest option stays visible only for area id -1.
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
            public void onSortSelectedListener(String sortId) {
                if (!mSort.equals(sortId)) {
                    mSort = sortId;
                    // Choosing the distance sort while in area mode switches back to nearby mode,
                    // with the area cleared and the default distance of 2.
                    if (mSort.equals("distance") && !mRequestNearby) {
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

    @Override
    protected void loadCategoryData(String viewTag, int categoryId, int topTagId) {
        // The reload happens only when the category changes; the secondary filter id is cleared,
        // since it belongs to the old category.
        if (mCategoryId != categoryId) {
            mCategoryId = categoryId;
            mFilterId = "";
            mTagId = topTagId;
            cleanList();
            loadData(false);
        }
    }

    @Override
    protected void loadFilterData(boolean isPurchase, boolean isAppointment, boolean isCoupons, String tagAttrIds, long minPrice, long maxPrice) {
        // Unlike the other handlers, this one always clears the list and reloads, even when every
        // value is unchanged.
        this.isAppointment = isAppointment;
        this.isOnlyBuy = isPurchase;
        this.isOnlyCoupon = isCoupons;
        this.mFilterId = tagAttrIds;
        this.mMinPrice = minPrice;
        this.mMaxPrice = maxPrice;
        cleanList();
        loadData(false);
    }

    private void cleanList() {
        // Clears the list only when it has rows; the null check covers calls made before initView.
        if (mListAdapter != null && mListAdapter.getCount() > 0) {
            mListAdapter.clean();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // List positions count header views, so the header count is subtracted. For example,
            // with one header, position 1 maps to index 0. A bad index, such as from a header tap,
            // is caught and logged.
            Shop shop = mListAdapter.getList().get(position - mListView.getHeaderViewsCount());
            ShopDealListActivity.invoke(getActivity(), shop, getFilterBean(), mDealSrc);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Carries the same filter state as getUrl so the next screen can repeat the query; distance
     * and coordinates are included only in nearby mode.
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
        if (mRequestNearby) {
            filterBean.distance = String.valueOf(mDistance);
            filterBean.latitude = String.valueOf(mLat);
            filterBean.longitude = String.valueOf(mLon);
        }
        return filterBean;
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // A pull-down while a request is running is ignored.
        if (!mRequest.isLoading()) {
            loadData(true);
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onMore() {
        if (!mRequest.isLoading()) {
            // Marks the load as paging, so the response skips reloading category counts.
            isLoadNextPage = true;
            mRequest.nextPage();
        }
    }

    //加载状态
    private void showLoading() {
        // An empty list gets the full-screen loading state; a filled list shows the list's own
        // refresh indicator instead.
        if (mListAdapter.getCount() == 0) {
            mRefreshBar.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        } else {
            mListView.update2RefreshStatus();
        }
    }

    private void finishLoading() {
        mListView.loadMoreComplete();
        mListView.refreshComplete();
    }

    //附近的请求
    class NearbyPageRequest extends PageListRequest<Shop> {

        @Override
        protected BeanWraper<Shop> parseData(String jsonString) {
            return ShopParser.getShopsWraper(jsonString);
        }

    }

    /**
     * Keeps the last page result so that onStartRequest can decide whether another page exists.
     */
    class NearbyPageResponse extends PageListResponse<Shop> {
        private BeanWraper<Shop> mWraper;

        @Override
        public boolean onStartRequest(int requestPage) {
            // For any page after the first, it returns false after showing the finished message
            // when there is no earlier result or that result has no next page. The first page
            // always returns true.
            if (requestPage > 1) {
                if (mWraper != null) {
                    if (!mWraper.hasNext) {
                        mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                        return false;
                    }
                } else {
                    mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onPageResponse(BeanWraper<Shop> wraper, int pageNumber) {
            // Stored before anything else so that the next onStartRequest sees this page's
            // hasNext.
            mWraper = wraper;
            finishLoading();
            mFilterBar.setBarBtnClickable(true);
            mRefreshBar.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            // On an empty result the header and footer are hidden, and the empty-data tip appears
            // only when the empty result is page 1.
            if (CommonUtils.isEmpty(wraper.allBeans)) {
                mListView.setHideHeader();
                mListView.setHideFooter();
                if (pageNumber == 1) {
                    mRefreshBar.setVisibility(View.VISIBLE);
                    mRefreshBar.setTipContent(mActivity.getString(R.string.list_data_null_big));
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
            mListAdapter.setList(wraper.allBeans);
            mListAdapter.notifyDataSetChanged();
            if (mRequestNearby) {
                //返回默认的距离
                if (wraper.distance != 0 && wraper.distance != mDistance && isFirstIn) {
                    isFirstIn = false;
                    mDistance = wraper.distance;
                    mFilterBar.setNearbyArea(mDistance);
                }
            }
            // Category counts are refreshed only after fresh loads; the flag is then reset either
            // way.
            if (!isLoadNextPage) {
                loadCategoryNum(wraper.tempMapData);
            }
            isLoadNextPage = false;
        }

        @Override
        public void onError(String msg, Throwable tr, int requestPage) {
            finishLoading();
            mFilterBar.setBarBtnClickable(true);
            // Same split as locationError: with an empty list the error goes on the refresh bar,
            // otherwise retry and failure messages go on the list, so rows already shown are kept.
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
}
