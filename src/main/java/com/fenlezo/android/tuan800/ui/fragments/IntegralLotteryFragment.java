/*
 * Shows a paged list of points-lottery entries. Tapping an entry opens its web page in
 * CommonWebView, after sending the user to login first if needed. onCreateView builds the list and
 * request objects and then starts the first load. loadData configures offset/limit paging from
 * page 0 and reloads, and pull-up calls nextPage. PageDataResponse updates the list and the status
 * view. The tapped entry is kept in mIntegralBean so the login result can still open its page.
 */
package com.fenlezo.android.tuan800.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.tuan800.beans.IntegralExchange;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.IntegralParser;
import com.fenlezo.android.tuan800.ui.CommonWebView;
import com.fenlezo.android.tuan800.ui.UserLoginActivity;
import com.fenlezo.android.tuan800.ui.adapters.IntegralLotteryAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.HashMap;

/**
 * 积分抽奖活动
 *
 */
public class IntegralLotteryFragment extends Fragment implements ScrollOverListView.OnPullDownListener,
        AdapterView.OnItemClickListener {
    /**
     * Saved in onAttach and used for string lookups; onAttach runs before onCreateView, so it is
     * set before the first load.
     */
    private Activity mActivity;
    /**
     * 列表
     */
    private ScrollOverListView mListView;
    /**
     * Adapter
     */
    private IntegralLotteryAdapter mAdapter;
    /**
     * 页面请求数据
     */
    private PageDataRequest mRequest;

    private RefreshDataView mRefreshView;

    /**
     * Comes from the last response's hasNext and blocks further pull-up paging.
     */
    private boolean isLastPage;
    /**
     * Holds the last tapped entry so that onActivityResult can build its URL after the login
     * screen returns.
     */
    public IntegralExchange mIntegralBean;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the first request starts here, before the
        // view is returned.
        View view = inflater.inflate(R.layout.include_integral_shop, null);
        initView(view);
        setListeners();
        loadData(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View view) {
        mListView = (ScrollOverListView) view.findViewById(R.id.lv_my_order);
        mRefreshView = (RefreshDataView) view.findViewById(R.id.v_refresh_data);
        mAdapter = new IntegralLotteryAdapter(mActivity);
        mAdapter.setListView(mListView);
        mListView.setAdapter(mAdapter);

        mRequest = new PageDataRequest();
        mRequest.setPageResponseListener(new PageDataResponse());
    }

    private void loadData(boolean isRenew) {
        showLoading();
        // Without a network connection no request is sent: the pull indicators are ended and the
        // no-network status is shown with its tip.
        if (!NetStatusUtils.isNetAvailable()) {
            loadFinish();
            mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            mRefreshView.setTipContent(mActivity.getString(R.string.app_net_error_msg));
        } else {

            // The paging parameters are named offset and limit, and the current page is reset to 0
            // on every load, so a refresh always starts from the beginning.
            mRequest.setPageAttr("offset");
            mRequest.setPageSizeAttr("limit");
            mRequest.setBaseUrl(getUrl());
            mRequest.setCurrentPage(0);
            if (isRenew) {
                // Only user-initiated loads from pull-down and the retry picture pass isRenew.
                mRequest.setImmediateLoad(true);
            }

            mRequest.reload();
        }

    }

    private void setListeners() {

        mListView.setOnPullDownListener(this);
        mListView.setOnItemClickListener(this);
        mRefreshView.setPicClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries only when the refresh view reports that its current status allows it.
                if (mRefreshView.getCurrentStatus()) {
                    loadData(true);
                }
            }
        });

    }

    // 刷新ui
    private void showLoading() {

        if (mAdapter.getCount() == 0) {
            mRefreshView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        } else {
            mListView.update2RefreshStatus();
        }
    }

    /**
     * 获取url
     */
    public String getUrl() {
        HashMap<String, String> params = new HashMap<>();

        // 固定值
        params.put("format", "json");
        // The fixed partner id is sent as trackid, together with the city and the list display
        // mode.
        params.put("trackid", Config.PARTNER_ID);

        params.put("cityid", String.valueOf(Settings.getCityId()));
        params.put("imgModel", "webp");
        params.put("showmode", "list");

        return NetworkConfig.getUrl(NetworkConfig.getNetConfig().INTEGRAL_LOTTERY_ACTION_URL, params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Subtracts the header rows to turn the list position into an adapter index, so with one
        // header, position 2 selects item 1.
        mIntegralBean = mAdapter.getList().get(position - mListView.getHeaderViewsCount());
        if (mIntegralBean != null) {
            if (Session2.isLogin()) {
                CommonWebView.invoke(getActivity(), getWapUrl(), "中奖记录",true);
            } else {
                // Request code 7 is checked in onActivityResult, so the two values must stay the
                // same.
                this.startActivityForResult(new Intent(getActivity(), UserLoginActivity.class), 7);
            }
        }
    }

    private String getWapUrl() {
        // The entry id is appended to the base URL, and the query string is added by
        // NetworkConfig.getUrl.
        String wapUrl = NetworkConfig.getNetConfig().INTEGRAL_LOTTERY_WAP_URL + mIntegralBean.getId() + "?";
        // 固定值
        HashMap<String, String> params = new HashMap<>();
        params.put("vt", "8");
        params.put("platform", "android");
        params.put("trackid", Config.PARTNER_ID);
        params.put("product", "tuan800");
        params.put("cityid", Settings.getCityId() + "");

        return NetworkConfig.getUrl(wapUrl, params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录成功后打开中奖记录
        if (resultCode == AppConfig.LOGIN_SUCCESS && requestCode == 7) {
            CommonWebView.invoke(getActivity(), getWapUrl(), "中奖记录",true);
        }
    }

    private void loadFinish() {
        // Ends both pull indicators, because either gesture can lead here.
        mListView.refreshComplete();
        mListView.loadMoreComplete();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // A pull-down during a load is ignored.
        if (!mRequest.isLoading()) {
            loadData(true);
        }
    }

    /**
     * 上拉获取下一页的数据
     */
    @Override
    public void onMore() {
        // Unlike onRefresh, this checks only isLastPage and not whether a request is already
        // loading.
        if (!isLastPage) {
            mRequest.nextPage();
        }
    }

    private class PageDataResponse extends PageListResponse<IntegralExchange> {

        @Override
        public boolean onStartRequest(int page) {
            // Past the first page, a request made after the last page was reached is declined, and
            // the end-of-data message is shown.
            if (page > 1 && isLastPage) {
                mListView.loadCompleteMsg(mActivity.getString(R.string.pull_data_finish));
                return false;
            }
            return true;
        }

        @Override
        public void onPageResponse(BeanWraper<IntegralExchange> response, int page) {
            // Updated first, because the footer choice below depends on it.
            isLastPage = !(response.hasNext);
            loadFinish();
            mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            // An empty result hides the list header and shows the empty-list status over the list.
            if (CommonUtils.isEmpty(response.allBeans)) {
                mListView.setHideHeader();
                mRefreshView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                mRefreshView.setTipContent(mActivity.getString(R.string.list_data_null_big));
            } else {
                mListView.setShowHeader();
                if (!isLastPage) {
                    mListView.setShowFooter();
                } else {
                    mListView.loadCompleteMsg(mActivity.getString(R.string.pull_data_finish));
                }
            }
            // The adapter's list is replaced with response.allBeans on every response.
            mAdapter.setList(response.allBeans);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String errorMsg, Throwable t, int page) {
            loadFinish();
            // With no rows loaded, the full no-network status is shown; otherwise the rows stay
            // and only a retry message appears in the list.
            if (mAdapter.getCount() == 0) {
                mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                mRefreshView.setTipContent(mActivity.getString(R.string.app_net_error));
            } else {
                mListView.loadCompleteMsg(mActivity.getString(R.string.pull_click_again_label));
                mListView.onRefreshMsg("刷新失败");
            }
        }
    }

    private class PageDataRequest extends PageListRequest<IntegralExchange> {

        @Override
        protected BeanWraper<IntegralExchange> parseData(String response) {
            // IntegralParser turns the raw response into the wrapper that onPageResponse reads
            // hasNext and allBeans from.
            return IntegralParser.getIntegralLotteryData(response);
        }

    }

}
