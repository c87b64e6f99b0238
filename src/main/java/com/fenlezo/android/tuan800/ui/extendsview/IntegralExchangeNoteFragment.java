/*
 * Shows paged exchange-note records fetched from a URL given in the fragment arguments.
 * getInstance sets both that URL and an isLottery flag. Loading starts in onActivityCreated, after
 * onCreateView has built the views and the NotePageRequest. NotePageResponse fills the list or
 * switches the RefreshDataView. On an empty result it shows a button that opens the shop on a tab
 * chosen by isLottery. Tapping a row opens its order detail, and the fragment reloads when that
 * screen returns INTEGRAL_ADD_SUMMIT.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.ExchangeNote;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.parser.ExchangeNoteParser;
import com.fenlezo.android.tuan800.ui.IntegralOrderDetailActivity;
import com.fenlezo.android.tuan800.ui.IntegralShopActivity;
import com.fenlezo.android.tuan800.ui.adapters.ExchangeNoteAdapter;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

public class IntegralExchangeNoteFragment extends Fragment implements ScrollOverListView.OnPullDownListener {
    private Activity               mActivity;
    private ExchangeNoteAdapter    mAdapter;
    private boolean                isLottery;
    private boolean                isLastPage;
    private ScrollOverListView     mListView;
    private NotePageRequest        mRequest;

    private RefreshDataView mRefreshView;

    /**
     * The bundle is read back by onCreateView ("lottery") and loadData ("url"). A fragment built
     * without this factory has no arguments, so getArguments returns null and those reads throw.
     */
    public static Fragment getInstance(String url, boolean isLottery) {
        Fragment fragment = new IntegralExchangeNoteFragment();
        Bundle extra = new Bundle();
        extra.putString("url", url);
        extra.putBoolean("lottery", isLottery);
        fragment.setArguments(extra);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_integral_exchange, null);
        // Read once here; the shop button and row taps both use the field when clicked.
        isLottery = getArguments().getBoolean("lottery");
        initView(view);
        setListeners();
        return view;
    }

    private void initView(View view) {
        mListView = (ScrollOverListView) view.findViewById(R.id.lv_my_order);
        mRefreshView = (RefreshDataView) view.findViewById(R.id.v_refresh_data);
        mAdapter = new ExchangeNoteAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        mAdapter.setListView(mListView);
        mRequest = new NotePageRequest();
        mRequest.setPageResponseListener(new NotePageResponse());
    }

    private void setListeners() {
        mListView.setOnPullDownListener(this);
        mRefreshView.setBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, IntegralShopActivity.class);
                // The tab index is 1 for lottery and 0 otherwise. The shop is started through the
                // activity, so its result reaches the activity's onActivityResult and not this
                // fragment's.
                i.putExtra("viewpostion", isLottery ? 1 : 0);
                mActivity.startActivityForResult(i, AppConfig.INTEGRAL_ORDER_SHOP);
            }
        });
        mRefreshView.setPicClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRefreshView.getCurrentStatus())
                    loadData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The try covers the index lookup; with one header, tapping the header gives index
                // -1, and the exception is printed and the tap ignored.
                try {
                    Intent i = new Intent(mActivity, IntegralOrderDetailActivity.class);
                    i.putExtra("integral_order_id",
                            mAdapter.getList().get(position - mListView.getHeaderViewsCount()).getId());
                    i.putExtra("integral_order_lottery", isLottery);
                    // Started from the fragment, so onActivityResult below receives
                    // INTEGRAL_TO_DETAIL.
                    startActivityForResult(i, AppConfig.INTEGRAL_TO_DETAIL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void refreshData() {
        mListView.setVisibility(View.GONE);
        showLoading();
        mRequest.againLoad();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, once the views and request exist and the host activity is created.
        loadData();
    }

    /**
     * 加载订单数据
     */
    private void loadData() {
        showLoading();
        if (!NetStatusUtils.isNetAvailable()) {
            finishLoading();
            mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            mRefreshView.setTipContent(mActivity.getString(R.string.app_net_error_msg));
        }
        else {
            // Every load sets immediate load and the base URL again, then resets to page 0 before
            // againLoad.
            mRequest.setImmediateLoad(true);
            mRequest.setBaseUrl(getArguments().getString("url"));
            mRequest.setPageAttr("offset");
            mRequest.setPageSizeAttr("limit");
            mRequest.setCurrentPage(0);
            mRequest.againLoad();
        }
    }

    @Override
    public void onRefresh() {
        if (!mRequest.isLoading())
            loadData();
    }

    @Override
    public void onMore() {
        // The current page is set to the number of stored pages minus one before nextPage. For
        // example, two stored pages give current page 1, and nextPage moves on from there.
        if (!isLastPage && mRequest != null && mRequest.getAllPageData() != null) {
            mRequest.setCurrentPage(mRequest.getAllPageData().size() - 1);
            mRequest.nextPage();
        }
    }

    /********************* View SET ******************************************************/

    private void showLoading() {
        // No tip text is set here, so the refresh view keeps whatever tip it last had while
        // showing the loading state.
        if (mAdapter.getCount() == 0) {
            mRefreshView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        }
        else {
            mListView.update2RefreshStatus();
        }
    }

    private void finishLoading() {
        mListView.loadMoreComplete();
        mListView.refreshComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only INTEGRAL_ADD_SUMMIT from the detail screen triggers a reload; other results leave
        // the list as it is.
        if (requestCode == AppConfig.INTEGRAL_TO_DETAIL) {
            if (resultCode == AppConfig.INTEGRAL_ADD_SUMMIT)
                loadData();
        }
    }

    private class NotePageResponse extends PageListResponse<ExchangeNote> {

        @Override
        public boolean onStartRequest(int pageSize) {
            // Same gate as the list fragment: once the last page is known, requests with pageSize
            // above 1 are cancelled and the finished footer is shown.
            if (pageSize > 1 && isLastPage) {
                mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                return false;
            }
            else if (mListView.getFooterViewsCount() > 0) {

            }
            return true;
        }

        @Override
        public void onPageResponse(BeanWraper<ExchangeNote> beans, int curPageSize) {
            isLastPage = !beans.hasNext;
            finishLoading();
            mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            // An empty result shows the shop-link tip with underlined orange-red button text and
            // hides the list. The adapter is not updated here, so it keeps its earlier rows.
            if (CommonUtils.isEmpty(beans.allBeans)) {
                mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
                mRefreshView.setStatus(RefreshDataView.CurStatus.INTEGRAL_DATA_NULL);
                mRefreshView.setTipContent(mActivity.getString(R.string.integral_lottery_data_null_big));
                mRefreshView.getTipBtn().setText(Html.fromHtml("<u>去积分商城！</u>"));
                mRefreshView.getTipBtn().setTextColor(mActivity.getResources().getColor(R.color.orange_red));
                mListView.setVisibility(View.GONE);
            }
            else {
                mListView.setShowHeader();
                if (!isLastPage) {
                    mListView.setShowFooter();
                }
                else {
                    mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                }
                // The list is made visible again because the empty and error paths hide it.
                mListView.setVisibility(View.VISIBLE);
                mAdapter.setList(beans.allBeans);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(String msg, Throwable e, int currentLoadPage) {
            finishLoading();
            // With no rows, the list and its footer are hidden and the network-error tip takes
            // over; otherwise the rows stay, with a retry footer and a refresh-failed message in
            // the header.
            if (mAdapter.getCount() == 0) {
                mListView.setVisibility(View.GONE);
                mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                mRefreshView.setTipContent(mActivity.getString(R.string.app_net_error));
                mListView.setHideFooter();
            }
            else {
                mListView.loadCompleteMsg(mActivity.getString(R.string.pull_click_again_label));
                mListView.onRefreshMsg("刷新失败");
            }
        }
    }

    private class NotePageRequest extends PageListRequest<ExchangeNote> {

        @Override
        protected BeanWraper<ExchangeNote> parseData(String result) {
            return ExchangeNoteParser.parser(result);
        }
    }
}
