/*
 * Shows a paged list of deals inside a RelativeLayout, backed by a page request whose results
 * arrive in the inner DealBigPicPageResponse. init inflates the layout, wires the
 * ScrollOverListView to a DealListAdapter and sets up the request; the base URL reaches the
 * request only through setUrl. reLoadData starts over at page one, pull-down goes to onRefresh and
 * reaching the end goes to onMore. Each response adds to mDealList, which the adapter then shows,
 * and the filter bar stays disabled from the start of a load until a response or error arrives.
 * getDealList, getPosition and getCurrentPage expose state that reLoadData(list, position,
 * currentPage) can later restore without a request.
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
import com.fenlezo.android.tuan800.ui.adapters.DealListAdapter;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.ArrayList;

@Deprecated
public class TodayDealListModeView extends RelativeLayout implements AdapterView.OnItemClickListener, ScrollOverListView.OnPullDownListener {
    private ScrollOverListView mListView;
    private DealListAdapter mAdapter;
    private DealBigPicPageRequest mRequest;
    private RefreshDataView mRefreshView;
    private Context mContext;
    private DealFilterBarView mFilterBarView;
    private int mDealSrc = AppConfig.DealSrc.SRC_DEFAULT;
    /**
     * First visible row, updated on every scroll change; reset to 0 by reLoadData() and set by
     * setValue.
     */
    private int mPosition;
    /**
     * Deals gathered across pages; getDealList hands out this same list object.
     */
    private ArrayList<Deal> mDealList;

    public TodayDealListModeView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public TodayDealListModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void debug(String msg) {
        LogUtil.d("[List MODE]--->" + msg);
    }

    private void init() {
        // Passing this as the root attaches the inflated children to this view, so both
        // findViewById calls search this layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.include_without_login_order, this);
        mListView = (ScrollOverListView) view.findViewById(R.id.lv_my_order);
        mRefreshView = (RefreshDataView) view.findViewById(R.id.v_refresh_data);
        mAdapter = new DealListAdapter(getContext());
        mListView.setAdapter(mAdapter);
        mAdapter.setListView(mListView);
        mRequest = new DealBigPicPageRequest();
        mRequest.setPageResponseListener(new DealBigPicPageResponse());
        // The product is 180000.
        mRequest.setCacheTime(3 * 60 * 1000);
        mDealList = new ArrayList<Deal>();
        setListener();
    }

    private void setListener() {
        mListView.setOnItemClickListener(this);
        mListView.setOnPullDownListener(this);
        mListView.setOnScrollChanged(new ScrollOverListView.OnScrollChangedListener() {
            @Override
            public void onChanged() {
                // Recorded so a caller can read it through getPosition and restore the scroll
                // later.
                mPosition = mListView.getFirstVisiblePosition();
                debug("list mode position = " + mPosition);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull-down while a load is running is ignored, so two requests never overlap from this
        // path.
        if (!mRequest.isLoading()) {
            reloadData(true);
        }
    }

    @Override
    public void onMore() {
        // No loading check here; whether the next page is really requested is decided in
        // onStartRequest.
        mRequest.nextPage();
    }

    private void finishLoading() {
        mListView.loadMoreComplete();
        mListView.refreshComplete();
    }

    private void showLoading() {
        // With nothing on screen a full-area loading status is shown; otherwise the list's own
        // refresh header is used.
        if (mAdapter.getCount() == 0) {
            mRefreshView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        } else {
            mListView.update2RefreshStatus();
        }
    }

    /**
     * 属于此list的过滤视图控件
     */
    public void setFilterBarView(DealFilterBarView filterBarView) {
        this.mFilterBarView = filterBarView;
    }

    /**
     * 设置数据来源
     */
    public void setDealSrc(int dealSrc) {
        this.mDealSrc = dealSrc;
    }

    /**
     * 内部刷新
     */
    private void reloadData(boolean isRenew) {
        if (mFilterBarView != null) {
            mFilterBarView.setBarBtnClickable(false);
        }
        // Only onRefresh calls this, always with true; unlike reLoadData() it keeps the current
        // page number and the loaded list.
        if (isRenew) {
            mRequest.setImmediateLoad(true);
        }
        mRequest.reload();
    }

    /**
     * 此处为空实现
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 只是为了记录位置
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * 获取已加载的数据
     */
    public ArrayList<Deal> getDealList() {
        return mDealList;
    }

    /**
     * 刷新数据接口(第一页)
     */
    public void reLoadData() {
        if (mFilterBarView != null) {
            mFilterBarView.setBarBtnClickable(false);
        }
        // Clearing before the request and setting page 1 means onPageResponse treats the result as
        // the first page.
        mPosition = 0;
        showLoading();
        mDealList.clear();
        mRequest.setCurrentPage(1);
        mRequest.reload();
    }

    /**
     * 刷新数据接口(第N页)
     */
    public void reLoadData(ArrayList<Deal> list, int position, int currentPage) {
        // An empty list falls back to a fresh first-page load; otherwise the saved list, position
        // and page are restored with no request.
        if (CommonUtils.isEmpty(list)) {
            reLoadData();
        } else {
            setValue(list, position, currentPage);
        }
    }

    private void setValue(ArrayList<Deal> list, int position, int currentPage) {
        mDealList.clear();
        mDealList.addAll(list);
        mPosition = position;
        mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
        mListView.setVisibility(View.VISIBLE);
        // The adapter gets the caller's list here, while mDealList holds a copy; the next response
        // switches the adapter to mDealList.
        mAdapter.setList(list);
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(position);
        // Stored on the request so getCurrentPage reports the restored page.
        mRequest.setCurrentPage(currentPage);
    }

    /**
     * 设置Url
     *
     * @throws IllegalArgumentException
     */
    public void setUrl(String url) {
        // An empty URL is rejected before it can reach the request.
        if (StringUtil.isEmpty(url)) {
            throw new IllegalArgumentException("the url is null,you must call setUrl()");
        }
        mRequest.setBaseUrl(url);
    }

    public int getCurrentPage() {
        return mRequest.getCurrentPage();
    }

    private class DealBigPicPageResponse extends PageListResponse<Deal> {
        /**
         * Last response wrapper, kept so onStartRequest can read its hasNext flag.
         */
        private BeanWraper<Deal> mWraper;

        @Override
        public boolean onStartRequest(int currentPageNo) {
            boolean result = true;
            // Pages after the first are asked for only while the last response reported more data.
            // mWraper is set in onPageResponse; before any response has arrived, a later page is
            // requested.
            if ((currentPageNo > 1) && (mWraper != null) && (!mWraper.hasNext)) {
                mListView.loadDataFinish(getContext().getString(R.string.pull_data_finish));
                result = false;
            }
            return result;
        }

        @Override
        public void onPageResponse(BeanWraper<Deal> t, int currentPageNo) {
            // 显示所有数据
            mWraper = t;
            finishLoading();
            if (mFilterBarView != null) {
                mFilterBarView.setBarBtnClickable(true);
            }
            // Page one replaces the list instead of adding to it: pages 1 and 2 of 20 deals give
            // 40 rows, and a refresh back to page 1 gives 20 again.
            if (currentPageNo == 1) {
                mDealList.clear();
            }
            if (mDealList != null && t.currentBeans != null) {
                mDealList.addAll(t.currentBeans);
            }
            mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            // The empty state is decided by t.allBeans, not by t.currentBeans or mDealList.
            if (CommonUtils.isEmpty(t.allBeans)) {
                // 列表数据为空
                mListView.setHideHeader();
                mListView.setHideFooter();
                mRefreshView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                mRefreshView.setTipContent(getContext().getString(R.string.list_data_null_big));
            } else {
                mListView.setShowHeader();
                // The footer stays only while the server reports another page; otherwise the
                // finish message is shown, the same case onStartRequest stops on.
                if (t.hasNext) {
                    mListView.setShowFooter();
                } else {
                    mListView.loadDataFinish(getContext().getString(R.string.pull_data_finish));
                }
            }
            mListView.setVisibility(View.VISIBLE);
            mAdapter.setList(mDealList);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String msg, Throwable e, int currentPageNo) {
            finishLoading();
            if (mFilterBarView != null) {
                mFilterBarView.setBarBtnClickable(true);
            }
            // If nothing is shown yet, the list gives way to the no-network status; if rows are
            // already shown they stay, and the footer and header carry retry and failure messages.
            if (mAdapter.getCount() == 0) {
                mListView.setHideFooter();
                mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            } else {
                mListView.loadCompleteMsg(mContext.getString(R.string.pull_click_again_label));
                mListView.onRefreshMsg("刷新失败");
            }
        }
    }

    private class DealBigPicPageRequest extends PageListRequest<Deal> {
        @Override
        protected BeanWraper<Deal> parseData(String data) {
            // The raw response text becomes a wrapper whose hasNext, currentBeans and allBeans
            // fields drive onStartRequest and onPageResponse.
            return DealParser.getDealsWraper(data);
        }
    }
}
