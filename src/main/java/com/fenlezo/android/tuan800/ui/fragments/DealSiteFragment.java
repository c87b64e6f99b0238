/*
 * Shows a paged, filterable list of deals for one site passed in through the fragment arguments,
 * and opens a deal's detail screen when a row is tapped. Each filter change, whether area, sort,
 * category or the filter panel, updates a field, clears the adapter and calls loadData, which
 * rebuilds the query URL from all of those fields and reloads from the first page. Pull-up paging
 * goes through nextPage instead. DealPageResponse then updates the list, footer and status views.
 * isLoadNextPage and isLastPage are shared between these paths, so the callbacks can tell a fresh
 * load from a paging load.
 */
package com.fenlezo.android.tuan800.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.Site;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.ui.DealDetailActivity;
import com.fenlezo.android.tuan800.ui.adapters.DealListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterBarView;
import com.fenlezo.android.tuan800.ui.extendsview.LocationView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.HashMap;

public class DealSiteFragment extends BaseCategoryFragment {
    private Site mSite;
    private PageListRequest<Deal> mPageRequest;
    private DealListAdapter mListAdapter;
    /**
     * -1 means no area is selected; getUrl then sends an empty areaId. mCategoryId uses -1 the
     * same way.
     */
    private int mAreaId = -1;
    private int mCategoryId = -1;
    private String mSort = "";
    /**
     * True only while a pull-up next-page request is in flight. onPageResponse reads it to skip
     * reloading the category counts, and every response, error or new load resets it.
     */
    private boolean isLoadNextPage = false;
    private boolean isOnlyCoupon;
    /**
     * Set from the last response's hasNext. onMore checks it to stop paging, and onStartRequest
     * checks it to refuse pages after the first.
     */
    private boolean isLastPage;
    private boolean isAppointment;
    private boolean isOnlyBuy;
    /**
     * Only set when the arguments mark the screen as opened from a banner; a value of 0 or less
     * makes onItemClick fall back to the default deal-site source.
     */
    private int mDealSrc;

    /**
     * 当前筛选的勾选id
     */
    private String mFilterId;
    /**
     * A price of 0 means no bound, and getUrl sends an empty string for it.
     */
    private long mMinPrice;
    private long mMaxPrice;
    private ClientPayType.SupportType mPayType;

    @Override
    protected int setContentResId() {
        return R.layout.layer_category_all;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null arguments bundle leaves mSite null, and getUrl would then throw when it reads
        // mSite.mId.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            mSite = (Site) arguments.getSerializable("site");
            boolean isFromBanner = arguments.getBoolean("isBanner", false);

            if (isFromBanner) {
                mDealSrc = arguments.getInt("deal_src", 0);
            }
        }

        // The pay type never changes after this, so every request sends the same supportType
        // value.
        mPayType = ClientPayType.SupportType.AUTO_DAIGOU;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initListRequest must run first, because loadData and showLoading use mPageRequest and
        // mListAdapter.
        initListRequest();
        loadData(false);
        setListener();

        mFilterBar.setAreaDefault(mType);
        mFilterBar.setSiteArea(true);
        mFilterBar.setNearestViewVisible(false);
        mFilterBar.setNearestDistanceViewVisible(false);
    }

    private void initListRequest() {
        // 初始化业务层
        mListView = (ScrollOverListView) mFilterContentView.findViewById(R.id.lv_my_order);
        mListAdapter = new DealListAdapter(getActivity());
        mListAdapter.setListView(mListView);
        mListView.setAdapter(mListAdapter);
        mPageRequest = new DealPageRequest();

        // 设置数据回调
        mPageRequest.setPageResponseListener(new DealPageResponse());
    }

    private void setListener() {
        mListView.setOnPullDownListener(this);
        mListView.setOnItemClickListener(this);
        mFilterBar.setFilterContentSelectedListener(new DealFilterBarView.DealFilterOnClickListener() {
            @Override
            public void onDistanceSelectedListener(double distanceMeter) {
                // 按距离选择 不是本页面需要的筛选 暂作空实现
            }

            @Override
            public void onAreaSelectedListener(int curAreaId) {

                DealSiteFragment.this.mAreaId = curAreaId;
                mFilterContent.updateSortIdByArea(curAreaId);
                DealSiteFragment.this.cleanList();
                loadData(false);
            }

            @Override
            public void onSortSelectedListener(String curSortId) {

                DealSiteFragment.this.mSort = curSortId;
                DealSiteFragment.this.cleanList();
                loadData(false);
            }
        });

        mLocation.setOnLocationListener(new LocationView.OnLocationListener() {

            @Override
            public void getLocation(double latitude, double longitude) {
                // Once a location fix arrives, the URL is rebuilt and the list reloaded directly,
                // without the cancel and loading UI that loadData adds.
                mPageRequest.setBaseUrl(getUrl());
                mPageRequest.reload();
            }

            @Override
            public void getAddress(MAddress address) {
            }

            @Override
            public void locationError() {
                // Like onError: with no rows the full no-network status is shown, otherwise the
                // rows stay and a retry message is shown in the list.
                if (mListAdapter.getCount() == 0) {
                    mRefreshBar.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                } else {
                    mListView.loadCompleteMsg(mActivity.getString(R.string.pull_click_again_label));
                    mListView.onRefreshMsg("刷新失败");
                }
                mFilterBar.setBarBtnClickable(true);
            }
        });

        mRefreshBar.setPicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only when the refresh view reports that its current status allows a
                // retry, and passes isRenew so the request is flagged for immediate load.
                if (mRefreshBar.getCurrentStatus()) {
                    loadData(true);
                }
            }
        });
    }

    // 网络请求数据
    private void loadData(boolean isRenew) {
        // Any in-flight request is cancelled first, so a response for the old filters cannot
        // overwrite the new list.
        if (mPageRequest.isLoading()) {
            mPageRequest.cancelRequest();
            LogUtil.d("--------cancelRequest");
        }
        isLoadNextPage = false;
        showLoading();
        if (isRenew) {
            mPageRequest.setImmediateLoad(true);
        }
        // 3 * 60 * 1000 = 180000 ms, so three minutes.
        mPageRequest.setCacheTime(3 * 60 * 1000L);
        mPageRequest.setBaseUrl(getUrl());
        mPageRequest.reload();
    }

    // 获取服务器站点分类数据的接口
    private String getUrl() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Unset filters become empty strings rather than being left out. For example, with no
        // area, category 3 and no prices, areaId is "", tagId is "3", excludeTagIds is "17", and
        // minPrice and maxPrice are "".
        params.put("cityId", Settings.getCityId() + "");
        // 站点把分类ID作为tagID传过去
        params.put("tagId", mCategoryId == -1 ? "" : mCategoryId + "");
        params.put("areaId", mAreaId == -1 ? "" : mAreaId + "");
        params.put("sort", mSort);
        params.put("coupons", isOnlyCoupon ? "true" : "");
        params.put("appointment", isAppointment ? "false" : "");
        params.put("purchase", isOnlyBuy ? "true" : "");
        params.put("excludeTagIds", getExcludeTagId());
        params.put("tagAttrIds", mFilterId);
        params.put("minPrice", mMinPrice == 0 ? "" : mMinPrice + "");
        params.put("maxPrice", mMaxPrice == 0 ? "" : mMaxPrice + "");
        params.put("metadata", "true");
        params.put("imgType", "all");
        // 只显示webp格式的图片
        params.put("imgModel", "webp");
        params.put("supportType", mPayType.toString());
        params.put("tagdata", "true");
        params.put("positionType", "google");

        // The site id is part of the path, and the remaining filters are passed to
        // NetworkConfig.getUrl as parameters.
        String url = NetworkConfig.getNetConfig().DEAL_SITE_LIST_URL + mSite.mId + "/deals?";

        return NetworkConfig.getUrl(url, params);
    }

    private class DealPageRequest extends PageListRequest<Deal> {

        @Override
        protected BeanWraper<Deal> parseData(String response) {
            return DealParser.getDealsWraper(response);
        }

    }

    private String getExcludeTagId() {
        int exTagId;
        // Only category 3 produces an excluded tag; every other category, including -1, yields an
        // empty string.
        if (mCategoryId == 3) {
            exTagId = 17;
        } else {
            exTagId = -1;
        }
        return exTagId == -1 ? "" : exTagId + "";
    }

    // 刷新ui
    private void showLoading() {

        // An empty list shows the full-screen loading status; otherwise the existing rows stay
        // visible and the list header shows its refresh state.
        if (mListAdapter.getCount() == 0) {
            mRefreshBar.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        } else {
            mListView.update2RefreshStatus();
        }
    }

    private void finishLoading() {
        // Ends both the pull-up and pull-down indicators, since a response can answer either one.
        mListView.loadMoreComplete();
        mListView.refreshComplete();

    }

    @Override
    protected void loadCategoryData(String title, int categoryID, int mode) {
        // Selecting the same category again does nothing. A new category clears the filter id so
        // the old filter is not applied to it.
        if (mCategoryId != categoryID) {
            mCategoryId = categoryID;
            mFilterId = "";
            cleanList();
            loadData(false);
        }
    }

    @Override
    protected void loadFilterData(boolean oneYuanBuy, boolean isSeckill, boolean onlyCoupon, String filterId,
                                  long minPrice, long maxPrice) {
        // All filter values are stored before loadData runs, because getUrl reads them from these
        // fields.
        this.isAppointment = isSeckill;
        this.isOnlyBuy = oneYuanBuy;
        this.isOnlyCoupon = onlyCoupon;
        this.mFilterId = filterId;

        this.mMinPrice = minPrice;
        this.mMaxPrice = maxPrice;
        this.cleanList();
        loadData(false);
    }

    private void cleanList() {
        // The null check lets this run before initListRequest has created the adapter.
        if (mListAdapter != null && mListAdapter.getCount() > 0) {
            mListAdapter.clean();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        try {
            // The tapped position includes list header rows, so it is shifted to an adapter index:
            // with one header, position 3 maps to item 2. Any exception from the lookup or launch,
            // such as an out-of-range index, is logged and the tap is ignored.
            int src = (mDealSrc <= 0) ? AppConfig.DealSrc.SRC_DEAL_SITE : mDealSrc;
            DealDetailActivity.invoke(getActivity(), mListAdapter.getList().get(position - mListView.getHeaderViewsCount()), src, "");
        } catch (Exception e) {
            LogUtil.e(e);
        }

    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // A pull-down during a load is ignored instead of cancelling it.
        if (!mPageRequest.isLoading()) {
            loadData(true);
        }
    }

    /**
     * 上拉获取下一页的数据
     */
    @Override
    public void onMore() {
        // isLoadNextPage is set before nextPage so the response knows not to reload the category
        // counts.
        if (!mPageRequest.isLoading() && !isLastPage) {
            isLoadNextPage = true;
            mPageRequest.nextPage();
        }
    }

    private class DealPageResponse extends PageListResponse<Deal> {
        @Override
        public boolean onStartRequest(int page) {
            // Returns false to decline a page after the first once the last page has been reached,
            // and shows the end-of-data footer instead.
            if (page > 1 && isLastPage) {
                mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                return false;
            }
            return true;
        }

        @Override
        public void onPageResponse(BeanWraper<Deal> response, int page) {
            // The flag is updated before the UI branches below, which use it to choose between the
            // load-more footer and the end-of-data message.
            isLastPage = !(response.hasNext);

            finishLoading();
            mFilterBar.setBarBtnClickable(true);
            mRefreshBar.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);

            if (CommonUtils.isEmpty(response.allBeans)) {
                mListView.setHideHeader();
                mListView.setHideFooter();
                mRefreshBar.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                mRefreshBar.setTipContent(mActivity.getString(R.string.list_data_null_big));
            } else {
                mListView.setShowHeader();
                if (!isLastPage) {
                    mListView.setShowFooter();
                } else {
                    mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                }
            }

            // The adapter's list is replaced with response.allBeans instead of being appended to,
            // including when that list is empty.
            mListAdapter.setList(response.allBeans);
            mListAdapter.notifyDataSetChanged();

            // Category counts come from the response's tempMapData and are refreshed only on fresh
            // loads, not on pages fetched by scrolling.
            if (!isLoadNextPage) {
                loadCategoryNum(response.tempMapData);
            }
            isLoadNextPage = false;
        }

        @Override
        public void onError(String errorMsg, Throwable t, int page) {
            // Reset here too, so the next fresh load after a failed page still refreshes the
            // category counts.
            isLoadNextPage = false;
            finishLoading();
            mFilterBar.setBarBtnClickable(true);
            if (mListAdapter.getCount() == 0) {
                mRefreshBar.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                mListView.setHideFooter();
            } else {
                mListView.loadCompleteMsg(mActivity.getString(R.string.pull_click_again_label));
                mListView.onRefreshMsg("刷新失败");
            }
        }
    }


}
