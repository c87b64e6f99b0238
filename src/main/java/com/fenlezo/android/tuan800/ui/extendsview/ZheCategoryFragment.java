/*
 * Shows a paged, pull-to-refresh list of ZheDeal items for one category URL name. getInstance
 * stores the name in the arguments, onCreate reads it back, and onCreateView wires the adapter,
 * builds a ZheDealRequest with a ZheDealResponse listener and starts the first load. loadData
 * either shows a no-network state or configures the request and reloads it, while onMore asks the
 * request for the next page. The response callbacks track whether the last page was reached,
 * switch the header, footer, empty and error states, and hand the accumulated list to the adapter.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.tuan800.beans.ZheDeal;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.ZheDealParser;
import com.fenlezo.android.tuan800.ui.adapters.ZheCategoryAdapter;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.HashMap;

@Deprecated
public class ZheCategoryFragment extends Fragment implements ScrollOverListView.OnPullDownListener {

    private String mUrlName;
    private Activity mActivity;
    private ScrollOverListView mListView;
    private RefreshDataView mRefreshDataView;
    private ZheCategoryAdapter mAdapter;
    private ZheDealRequest mPageRequest;

    /**
     * The name is stored under "url_name", the key onCreate reads; building the fragment with its
     * constructor instead leaves getArguments null, so onCreate would fail on arguments.getString.
     */
    public static Fragment getInstance(String urlName) {
        Fragment fragment = new ZheCategoryFragment();
        Bundle args = new Bundle();
        args.putString("url_name", urlName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept for inflating the view and reading strings inside the response callbacks, which run
        // after attach.
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        mUrlName = arguments.getString("url_name");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container passed in is not used for layout params.
        View view = View.inflate(mActivity, R.layout.include_without_login_order, null);
        mListView = (ScrollOverListView) view.findViewById(R.id.lv_my_order);
        mRefreshDataView = (RefreshDataView) view.findViewById(R.id.v_refresh_data);

        //初始化adapter
        mAdapter = new ZheCategoryAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        mAdapter.setListView(mListView);

        //设置请求

        mPageRequest = new ZheDealRequest();
        // The listener must be in place before loadData below calls reload, or the first page
        // would have no callbacks.
        mPageRequest.setPageResponseListener(new ZheDealResponse());


        setListener();

        loadData(false);
        return view;
    }

    @Override
    public void onRefresh() {
        // Ignores a pull-down while a request is still running, so two reloads never overlap.
        if (!mPageRequest.isLoading())
            loadData(true);

    }

    @Override
    public void onMore() {
        // Paging goes through the request; ZheDealResponse.onStartRequest can refuse the page once
        // the last one was seen.
        mPageRequest.nextPage();
    }

    //完成刷新动作
    private void finishLoading() {
        mListView.loadMoreComplete();
        mListView.refreshComplete();
    }


    //显示加载loading界面
    private void showLoading() {
        // With nothing listed yet, a full-screen loading state is shown; otherwise only the list's
        // own refresh indicator.
        if (mAdapter.getCount() == 0) {
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        } else {
            mListView.update2RefreshStatus();
        }
    }


    private void setListener() {
        mListView.setOnPullDownListener(this);
    }

    /**
     * 加载数据
     *
     * @param renew 是否刷新
     */
    private void loadData(boolean renew) {
        showLoading();
        //无网络处理
        if (!NetStatusUtils.isNetAvailable()) {
            // Stops both list indicators first so they do not keep spinning behind the no-network
            // message.
            finishLoading();
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            mRefreshDataView.setTipContent(mActivity.getString(R.string.app_net_error_msg));
        } else {
            // The URL is rebuilt on every load, so a changed city id is picked up on refresh.
            mPageRequest.setBaseUrl(getUrl());
            mPageRequest.setPageSizeAttr("per_page_count");
            // 10 * 60 * 1000 ms is 600000 ms, ten minutes of caching.
            mPageRequest.setCacheTime(10 * 60 * 1000l);
            //如果是刷新 立即请求数据
            if (renew)
                mPageRequest.setImmediateLoad(true);
            mPageRequest.reload();
        }
    }

    /**
     * 切页地址
     */
    private String getUrl() {
        // Each key names a placeholder in the category URL template that NetworkConfig.getUrl
        // fills with the mapped value.
        HashMap<String, String> replaces = new HashMap<String, String>();
        replaces.put("url_name", mUrlName);
        replaces.put("channelid", Config.PARTNER_ID);
        replaces.put("cityid", String.valueOf(Settings.getCityId()));
        replaces.put("image_type", "all");
        return NetworkConfig.getUrl(NetworkConfig.getNetConfig().ZHE_CATEGORY_DATA_URL, replaces);
    }


    private class ZheDealResponse extends PageListResponse<ZheDeal> {
        /**
         * Written by each page response and read by onStartRequest before the next page is
         * fetched.
         */
        private boolean isLastPage;

        @Override
        public boolean onStartRequest(int nextPageNo) {
            boolean result = true;
            // Page 1 is always allowed, so a refresh still works after the end was reached; later
            // pages are refused and the footer shows the finished message.
            if (nextPageNo > 1 && isLastPage) {
                mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                result = false;
            }
            return result;
        }

        @Override
        public void onPageResponse(BeanWraper<ZheDeal> wraper, int pageNo) {
            // Example with page size 20: after two pages allBeans holds 35 and the current page
            // 15, and 15 < 20 makes this the last page; a null current page or fewer than 20 items
            // in total also counts as last.
            isLastPage = (wraper.allBeans.size() < mPageRequest.getPageSize() || (wraper.currentBeans == null || wraper.currentBeans.size() < mPageRequest.getPageSize()));

            finishLoading();
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            if (CommonUtils.isEmpty(wraper.allBeans)) {
                mListView.setHideHeader();
                mListView.setHideFooter();
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                mRefreshDataView.setTipContent(mActivity.getString(R.string.list_data_null_big));
            } else {
                mListView.setShowHeader();
                if (isLastPage)
                    mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                else
                    mListView.setShowFooter();
            }
            mAdapter.setList(wraper.allBeans);
            // A first page scrolls back to the top; later pages only notify the adapter so the
            // scroll position stays.
            if(mPageRequest.getCurrentPage() ==1) {
                mListView.setSelection(0);
            } else {
                mAdapter.notifyDataSetChanged();
            }


        }

        @Override
        public void onError(String msg, Throwable e, int status) {
            finishLoading();
            // Without listed items the failure takes the full screen; otherwise the list stays and
            // the header and footer show retry text.
            if (mAdapter.getCount() == 0) {
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                mRefreshDataView.setTipContent(mActivity.getString(R.string.app_net_error));
                mListView.setHideFooter();
            } else {
                mListView.loadCompleteMsg(mActivity.getString(R.string.pull_click_again_label));
                mListView.onRefreshMsg("刷新失败");
            }
        }
    }

    /**
     * Only parsing is supplied here; paging, caching and loading come from PageListRequest.
     */
    private class ZheDealRequest extends PageListRequest<ZheDeal> {
        @Override
        protected BeanWraper<ZheDeal> parseData(String text) {
            return ZheDealParser.getDealsWraper(text);
        }
    }
}
