/*
 * Pull-to-refresh list of deals in a large-picture layout, fetched page by page from the URL given
 * to setUrl. A PageListRequest subclass parses each response with DealParser, and the inner
 * response handler appends each page's beans to mDealList, updates the list header and footer and
 * the RefreshDataView state, and re-enables the filter bar. Pulling down clears the list and
 * reloads, and pulling up asks for the next page. reLoadData and setValue let a host restore a
 * saved list, scroll position and page number without a fetch, and mPosition tracks the first
 * visible row so that it can be saved.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.ui.adapters.TodayDealBigPicAdapter;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.ArrayList;

/**
 * Today Deal List View with pic mode
 * 
 */
@Deprecated
public class TodayDealBigPicModeView extends RelativeLayout implements AdapterView.OnItemClickListener, ScrollOverListView.OnPullDownListener {

    private Context mContext;
    private DealBigPicPageRequest mRequest;
    private ScrollOverListView mListView;
    private TodayDealBigPicAdapter mAdapter;
    private RefreshDataView mRefreshView;
    /**
     * Backing list for the adapter: responses append to it and a refresh clears it, so it holds
     * every page fetched since the last clear.
     */
    private ArrayList<Deal> mDealList;
    private DealFilterBarView mFilterBarView;
    private int mDealSrc = AppConfig.DealSrc.SRC_DEFAULT;
    /**
     * First visible row, updated on each scroll change and restored through setValue.
     */
    private int mPosition;

    public TodayDealBigPicModeView(Context context) {
        super(context);
        mContext = context;
        init();

    }

    public TodayDealBigPicModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void debug(String msg) {
        LogUtil.d("[PIC MODE]--->" + msg);
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.include_without_login_order, this);
        mListView = (ScrollOverListView) view.findViewById(R.id.lv_my_order);
        mRefreshView = (RefreshDataView) view.findViewById(R.id.v_refresh_data);
        mAdapter = new TodayDealBigPicAdapter(getContext());
        mAdapter.setListView(mListView);
        mListView.setAdapter(mAdapter);
        mRequest = new DealBigPicPageRequest();
        mRequest.setPageResponseListener(new DealBigPicPageResponse());
        // Cache time of 180000 ms, which is three minutes.
        mRequest.setCacheTime(180000L);
        mDealList = new ArrayList<Deal>();
        setListener();

    }

    public void setFilterBarView(DealFilterBarView filterBar) {
        this.mFilterBarView = filterBar;
    }

    private void setListener() {
        mListView.setOnItemClickListener(this);
        mListView.setOnPullDownListener(this);
        mListView.setOnScrollChanged(new ScrollOverListView.OnScrollChangedListener() {

            @Override
            public void onChanged() {
                mPosition = mListView.getFirstVisiblePosition();
                debug("pic mode position = " + mPosition);
            }
        });
    }

    private class DealBigPicPageRequest extends PageListRequest<Deal> {

        @Override
        protected BeanWraper<Deal> parseData(String data) {
            return DealParser.getDealsWraper(data);
        }

    }

    private class DealBigPicPageResponse extends PageListResponse<Deal> {

        private BeanWraper<Deal> mWraper;

        /**
         * Pages after the first are refused once the last response reported no further page.
         * Returning false cancels the load and shows the finished footer. Before any response has
         * set mWraper, a later page is requested.
         */
        @Override
        public boolean onStartRequest(int curPage) {
            if (curPage > 1) {
                if (mWraper != null && !mWraper.hasNext) {
                    mListView.loadDataFinish(getContext().getString(R.string.pull_data_finish));
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onPageResponse(BeanWraper<Deal> wraper, int pageIndex) {
            // Stored before anything else, so the next onStartRequest can see whether another page
            // exists.
            mWraper = wraper;
            finishLoading();

            if (mFilterBarView != null) {
                mFilterBarView.setBarBtnClickable(true);
            }

            // Only the current page's beans are appended; allBeans is used below just to decide
            // whether to show the empty state.
            if (!CommonUtils.isEmpty(wraper.currentBeans)) {
                mDealList.addAll(wraper.currentBeans);
            }
            mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            // When allBeans is empty, the header and footer are hidden; on page 1 the empty-data
            // tip is also shown, while on a later page the rows already loaded stay in place.
            if (CommonUtils.isEmpty(wraper.allBeans)) {
                mListView.setHideHeader();
                mListView.setHideFooter();
                if (pageIndex == 1) {
                    mRefreshView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                    mRefreshView.setTipContent(getContext().getString(R.string.list_data_null_big));
                }
            } else {
                mListView.setShowHeader();
                // More pages show the load-more footer; otherwise the footer shows the finished
                // text.
                if (mWraper.hasNext) {
                    mListView.setShowFooter();
                } else {
                    mListView.loadDataFinish(getContext().getString(R.string.pull_data_finish));
                }
            }
            mListView.setVisibility(View.VISIBLE);
            // The adapter is always handed the same mDealList, so earlier appends and clears
            // appear after the notify.
            mAdapter.setList(mDealList);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String msg, Throwable t, int page) {
            if (mFilterBarView != null)
                mFilterBarView.setBarBtnClickable(true);
            finishLoading();
            // With no rows yet, the whole view switches to the no-network state; otherwise the
            // rows stay and the footer and header show retry messages.
            if (mAdapter.getCount() == 0) {
                mListView.setHideFooter();
                mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            } else {
                mListView.loadCompleteMsg(mContext.getString(R.string.pull_click_again_label));
                mListView.onRefreshMsg("刷新失败");
            }
        }

    }

    @Override
    public void onRefresh() {
        // Ignored while a request is in flight, so a second pull cannot clear the list in the
        // middle of a load.
        if (!mRequest.isLoading()) {
            refreshDataView();
        }
    }

    @Override
    public void onMore() {
        mRequest.nextPage();
    }

    private void finishLoading() {
        // Both spinners stop, because a response can come from either a pull-up or a pull-down.
        mListView.loadMoreComplete();
        mListView.refreshComplete();
    }

    /**
     * the first load
     */
    private void showLoading() {
        // With an empty adapter, a full-view loading state is shown; otherwise the list header
        // enters its refreshing state.
        if (mAdapter.getCount() == 0) {
            mRefreshView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        } else {
            mListView.update2RefreshStatus();
        }
    }

    /**
     * 刷新数据
     */
    private void refreshDataView() {
        if (mFilterBarView != null)
            mFilterBarView.setBarBtnClickable(false);
        mRequest.setImmediateLoad(true);
        // Cleared before the reload, so the first response fills the list instead of appending to
        // the old rows.
        mDealList.clear();
        mAdapter.notifyDataSetChanged();
        mRequest.reload();

    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

    }

    public int getPosition() {
        return mPosition;
    }

    public void setDealSrc(int src) {
        this.mDealSrc = src;
    }

    public int getCurrentPage() {
        return mRequest.getCurrentPage();
    }

    public ArrayList<Deal> getDealList() {
        return mDealList;
    }

    /*
     * for reload data from null
     */
    public void reLoadData() {
        if (mFilterBarView != null)
            mFilterBarView.setBarBtnClickable(false);
        // Resets the position and starts again from page 1; mDealList is not cleared here, so any
        // rows already in it stay and the response is appended after them.
        mPosition = 0;
        showLoading();
        mRequest.setCurrentPage(1);
        mRequest.reload();
    }

    /*
     * for restoring data
     */
    public void reLoadData(ArrayList<Deal> dataList, int itemPosition, int currentPage) {
        // An empty saved list falls back to a network load; otherwise the saved state is restored
        // with no request.
        if (CommonUtils.isEmpty(dataList)) {
            reLoadData();
        } else {
            mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            setValue(dataList, itemPosition, currentPage);
        }
    }

    public void setValue(ArrayList<Deal> dataList, int itemPosition, int currentPage) {
        mDealList.clear();
        mDealList.addAll(dataList);
        mPosition = itemPosition;
        mAdapter.setList(mDealList);
        mAdapter.notifyDataSetChanged();
        // The selection is set after the adapter update, so the position refers to the restored
        // rows.
        mListView.setSelection(mPosition);
        // Restores the page counter, so the next pull-up continues from the saved page and not
        // from page 1.
        mRequest.setCurrentPage(currentPage);
    }

    /**
     * set request url
     */
    public void setUrl(String url) {
        // An empty url is rejected with IllegalArgumentException before it reaches the request.
        if (StringUtil.isEmpty(url)) {
            throw new IllegalArgumentException("the url is null,you must call setUrl(String url)");
        }
        this.mRequest.setBaseUrl(url);
    }

}
