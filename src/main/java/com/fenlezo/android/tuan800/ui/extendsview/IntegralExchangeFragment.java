/*
 * Shows a paged list of point-exchange items in a pull-to-refresh list, with a RefreshDataView
 * taking the list's place when loading with no rows, when there is no network, or when the result
 * is empty. loadData sets up the single PageDataRequest with "offset"/"limit" paging names and the
 * URL from getUrl, then reloads from page 0. PageDataResponse gets the parsed pages and picks the
 * footer and tip state. PageDataRequest turns the raw text into beans through IntegralParser.
 * isLastPage is written on each response and gates onMore and onStartRequest. initView must run
 * before setListeners and loadData, which use the views and request it creates.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.tuan800.beans.IntegralExchange;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.IntegralParser;
import com.fenlezo.android.tuan800.ui.IntegralExchangeDetailActivity;
import com.fenlezo.android.tuan800.ui.adapters.IntegralExchangeAdapter;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.HashMap;

public class IntegralExchangeFragment extends Fragment implements ScrollOverListView.OnPullDownListener,
        AdapterView.OnItemClickListener {
    private Activity                               mActivity;
    private IntegralExchangeAdapter                mAdapter;
    private ScrollOverListView                     mListView;
    private PageDataRequest                        mRequest;
    /**
     * Set from the latest page response's hasNext; while true, onMore stops asking for pages and
     * onStartRequest refuses pages above 1.
     */
    private boolean                                isLastPage;

    private com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView mRefreshView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.include_integral_shop, null);
        initView(v);
        setListeners();
        // The first load passes false, so it leaves the request's immediate-load flag as it is;
        // refresh and retry pass true.
        loadData(false);
        return v;
    }

    private void initView(View v) {
        mListView = (ScrollOverListView) v.findViewById(R.id.lv_my_order);
        mRefreshView = (RefreshDataView) v.findViewById(R.id.v_refresh_data);
        mAdapter = new IntegralExchangeAdapter(mActivity);
        mAdapter.setListView(mListView);
        mListView.setAdapter(mAdapter);
        mRequest = new PageDataRequest();
        mRequest.setPageResponseListener(new PageDataResponse());
    }

    private void setListeners() {
        mListView.setOnPullDownListener(this);
        mListView.setOnItemClickListener(this);
        mRefreshView.setPicClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry runs only when the refresh view reports, through getCurrentStatus, that
                // its current state allows it.
                if (mRefreshView.getCurrentStatus())
                    loadData(true);
            }
        });
    }

    private void loadData(boolean dire) {
        showLoading();
        // The paging names are set on every call, even when the network check below ends the load
        // early.
        mRequest.setPageAttr("offset");
        mRequest.setPageSizeAttr("limit");
        // With no network, any list spinners are stopped and the no-network tip is shown; no
        // request is sent and the adapter keeps its rows.
        if (!NetStatusUtils.isNetAvailable()) {
            loadFinish();
            mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            mRefreshView.setTipContent(mActivity.getString(R.string.app_net_error_msg));
        }
        else {
            mRequest.setBaseUrl(getUrl());
            // Resetting to page 0 makes a reload start from the first page, however far onMore has
            // advanced.
            mRequest.setCurrentPage(0);
            if (dire)
                mRequest.setImmediateLoad(true);
            mRequest.reload();
        }
    }

    private void showLoading() {
        // With no rows yet, the full-area loading state is shown; with rows, the list stays
        // visible and shows its own refresh header.
        if (mAdapter.getCount() == 0) {
            mRefreshView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
            mRefreshView.setTipContent(mActivity.getString(R.string.app_net_error));
        }
        else {
            mListView.update2RefreshStatus();
        }
    }

    public String getUrl() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
        params.put("trackid", Config.PARTNER_ID);
        // The city id is read from Settings on each call, so a changed city takes effect on the
        // next load.
        params.put("cityid", String.valueOf(Settings.getCityId()));
        params.put("imgModel", "webp");
        params.put("platform", "android");
        params.put("product", Config.CLIENT_TAG);
        return NetworkConfig.getUrl(NetworkConfig.getNetConfig().INTEGRAL_SHOP_URL, params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts header views, so the header count is subtracted to index the adapter
        // list; with one header, tapping the first item gives position 1 and index 0.
        IntegralExchangeDetailActivity.invoke(mActivity,
                mAdapter.getList().get(position - mListView.getHeaderViewsCount()));
    }

    @Override
    public void onRefresh() {
        // A pull is ignored while a request is running, so reloads do not overlap.
        if (!mRequest.isLoading()) {
            loadData(true);
        }
    }

    @Override
    public void onMore() {
        if (!isLastPage)
            mRequest.nextPage();
    }

    private void loadFinish() {
        // Both are ended because either a pull-down refresh or a load-more may be in progress.
        mListView.refreshComplete();
        mListView.loadMoreComplete();
    }

    private class PageDataResponse extends PageListResponse<IntegralExchange> {

        @Override
        public boolean onStartRequest(int pageSize) {
            // Once the last page is known, a start request with pageSize above 1 shows the
            // finished footer, and returning false cancels it.
            if (pageSize > 1 && isLastPage) {
                mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                return false;
            }
            return true;
        }

        @Override
        public void onPageResponse(BeanWraper<IntegralExchange> beans, int curPageSize) {
            isLastPage = !beans.hasNext;
            loadFinish();
            mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            // For an empty result the header is hidden and the empty-list tip is shown; the
            // adapter still gets the empty list below, so old rows are cleared.
            if (CommonUtils.isEmpty(beans.allBeans)) {
                mListView.setHideHeader();
                mRefreshView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                mRefreshView.setTipContent(mActivity.getString(R.string.list_data_null_big));
            }
            else {
                mListView.setShowHeader();
                if (beans.hasNext) {
                    mListView.setShowFooter();
                }
                else {
                    isLastPage = true;
                    mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                }
            }
            // The whole allBeans list is handed to the adapter, replacing its previous contents.
            mAdapter.setList(beans.allBeans);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String msg, Throwable e, int currentLoadPage) {
            loadFinish();
            // If the error comes with no rows, a full-area network-error tip is shown; otherwise
            // the rows stay, the footer offers tap-to-retry, and the header shows a refresh-failed
            // message.
            if (mAdapter.getCount() == 0) {
                mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                mRefreshView.setTipContent(mActivity.getString(R.string.app_net_error));
            }
            else {
                mListView.loadCompleteMsg(mActivity.getString(R.string.pull_click_again_label));
                mListView.onRefreshMsg("刷新失败");
            }
        }
    }

    private class PageDataRequest extends PageListRequest<IntegralExchange> {

        @Override
        protected BeanWraper<IntegralExchange> parseData(String result) {
            return IntegralParser.getIntegralExchangeData(result);
        }
    }
}
