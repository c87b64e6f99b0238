/*
 * Shows a pageable list of HotAction entries loaded from the server. Pull-to-refresh and load-more
 * run on a ScrollOverListView, while a RefreshDataView shows full-screen loading, empty and
 * no-network states. getInstance stores the list type in the arguments and onAttach reads it back.
 * onCreate wires a PageListRequest to a PageListResponse, and onActivityCreated starts the first
 * load once onCreateView has bound the views. ActionPageResponse updates the rows, footer and
 * status view, and tapping a row hands the entry to ActionForward, which picks the target screen
 * from the entry's tag.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.tuan800.beans.HotAction;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.HotActionParser;
import com.fenlezo.android.tuan800.ui.DealDetailActivity;
import com.fenlezo.android.tuan800.ui.LimitBuyActivity;
import com.fenlezo.android.tuan800.ui.OperationWebViewActivity;
import com.fenlezo.android.tuan800.ui.SignActivity;
import com.fenlezo.android.tuan800.ui.TopicListActivity;
import com.fenlezo.android.tuan800.ui.adapters.ActionListAdapter;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.HashMap;

/**
 * 底部热点活动
 * 
 */
@Deprecated
public class ActionFragment extends Fragment {

    /**
     * Set in onAttach and used as the context for the adapter, strings and navigation, so it is
     * only valid after attach.
     */
    private Activity mActivity;

    private ActionListAdapter mAdapter;

    private ScrollOverListView mListView;

    private RefreshDataView mRefreshView;

    private ActionPageRequest mRequest;

    private ActionPageResponse mResponse;
    /**
     * 热点活动类型
     */
    private int position = 0;

    /**
     * 创建ActionFragment
     * 
     * @param position
     *            热点活动类型
     * @return Fragment
     */
    public static Fragment getInstance(int position) {
        // The type travels in the arguments under "type", so it survives the framework recreating
        // the fragment.
        Fragment fm = new ActionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", position);
        fm.setArguments(bundle);
        return fm;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // If arguments exist but have no "type" key, the type defaults to 1; a fragment created
        // without arguments keeps 0.
        if(getArguments()!=null){
            position = getArguments().getInt("type",1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new ActionListAdapter(mActivity);
        mRequest = new ActionPageRequest();
        mResponse = new ActionPageResponse();
        mRequest.setPageResponseListener(mResponse);
        // Starts at page 0 and names the page and page-size attributes offset and limit for this
        // request.
        mRequest.setCurrentPage(0);
        mRequest.setPageAttr("offset");
        mRequest.setPageSizeAttr("limit");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_without_login_order, null);
        mListView = (ScrollOverListView) view.findViewById(R.id.lv_my_order);
        mListView.setAdapter(mAdapter);
        mAdapter.setListView(mListView);
        mRefreshView = (RefreshDataView) view.findViewById(R.id.v_refresh_data);
        setListeners();
        return view;
    }

    private void setListeners() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // List positions include header rows, so the header count is subtracted to
                    // index the adapter list. Any exception, such as a negative index when a
                    // header is tapped, is caught and printed.
                    goForwardActivity(position - mListView.getHeaderViewsCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        mListView.setOnPullDownListener(new ScrollOverListView.OnPullDownListener() {

            @Override
            public void onRefresh() {
                // A refresh is ignored while a request is still loading.
                if (!mRequest.isLoading()) {
                    loadData();
                }
            }

            @Override
            public void onMore() {
                // The loading page is set to the number of pages already held minus one, so with 2
                // pages held it becomes 1, before the next page is requested.
                mRequest.setCurrentLoadingPage(mRequest.getAllPageData().size() - 1);
                mRequest.nextPage();
            }
        });

    }

    private void goForwardActivity(int position) throws Exception {
        HotAction action = mAdapter.getList().get(position);
        // A null entry is skipped without any message.
        if (action != null) {
            new ActionForward(mActivity, action).forward();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts only here, after onCreateView, because showLoading touches
        // mRefreshView and mListView.
        loadData();
    }

    /**
     * Every load restarts from page 0 with a 10-minute cache time and rebuilds the URL, so a
     * changed city id is picked up on refresh.
     */
    private void loadData() {
        showLoading();
        mRequest.setCacheTime(10 * DateUtils.MINUTE_IN_MILLIS);
        mRequest.setCurrentPage(0);
        mRequest.setImmediateLoad(true);
        mRequest.setBaseUrl(getUrl());
        mRequest.againLoad();
    }

    private void showLoading() {
        // With an empty list the full-screen loading state appears; once rows exist, the list's
        // own refresh header is used instead.
        if (mAdapter.getCount() == 0) {
            mRefreshView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        } else {
            mListView.update2RefreshStatus();
        }
    }

    /**
     * The query carries the fragment's type as status, the current city id from Settings and the
     * partner id, plus fixed format and platform values.
     */
    private String getUrl() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
        params.put("status", position + "");
        params.put("platform", "android");
        params.put("cityid", Settings.getCityId() + "");
        params.put("partner",Config.PARTNER_ID);
        return NetworkConfig.getUrl(NetworkConfig.getNetConfig().HOT_ACTION_URL, params);
    }

    /**
     * Both the refresh header and the load-more footer are reset, whichever one started the
     * request.
     */
    private void loadFinish() {
        mListView.refreshComplete();
        mListView.loadMoreComplete();
    }

    private class ActionPageResponse extends PageListResponse<HotAction> {
        /**
         * The last response received; onStartRequest reads its hasNext flag to decide on further
         * pages.
         */
        private BeanWraper<HotAction> mWraper;

        @Override
        public boolean onStartRequest(int currentPage) {
            boolean isOpen = true;
            // Only pages after 1 are checked. When the last response reported no next page, this
            // returns false and the list shows the finished message instead.
            if (currentPage > 1) {
                if (!mWraper.hasNext) {
                    isOpen = false;
                    mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                }
            }
            return isOpen;
        }

        @Override
        public void onPageResponse(BeanWraper<HotAction> wraper, int currentPage) {
            this.mWraper = wraper;
            loadFinish();
            // The status view is hidden first, then switched to the empty-data state only when the
            // response holds no beans.
            mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            if (CommonUtils.isEmpty(wraper.allBeans)) {
                mRefreshView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                mRefreshView.setTipContent(mActivity.getString(R.string.action_data_null_big));
            } else {
                mListView.setShowHeader();
                if (wraper.hasNext) {
                    mListView.setShowFooter();
                } else {
                    mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                }
            }
            // The adapter's list is replaced by wraper.allBeans on every response, including an
            // empty one.
            mAdapter.setList(wraper.allBeans);
            mAdapter.notifyDataSetChanged();

        }

        @Override
        public void onError(String errorMsg, Throwable throwable, int currentPage) {
            // With nothing shown yet, the full-screen no-network state is used; otherwise the rows
            // stay, and the footer and header show retry and failure messages.
            if (mAdapter.getCount() == 0) {
                mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            } else {
                mListView.loadCompleteMsg(mActivity.getString(R.string.pull_click_again_label));
                mListView.onRefreshMsg("刷新失败");
            }
        }
    }

    /**
     * Only parsing is customised here: HotActionParser turns the response text into the wrapper
     * the response callbacks receive.
     */
    private class ActionPageRequest extends PageListRequest<HotAction> {

        @Override
        protected BeanWraper<HotAction> parseData(String result) {
            return HotActionParser.getHotActionWraper(result);
        }
    }

    /**
     * 热点活动跳转
     * 
     */
    public static class ActionForward {

        private Context context;
        private HotAction action;

        public ActionForward(Context context, HotAction action) {
            this.context = context;
            this.action = action;
        }

        /**
         * 跳转到活动热点页面
         */
        public void forward() {
            Intent intent = new Intent();
            // Tag 1 opens a web page with the action's title and URL, 2 a deal detail by id, 3 a
            // topic list and 5 a limited-buy tab. Tags 4 and 6 both open the sign screen with no
            // extras. getTagValue carries the URL, deal id or tab, depending on the case.
            switch (action.getShotTag()) {
                case 1:
                    intent.setClass(context, OperationWebViewActivity.class);
                    intent.putExtra("title", action.getTitle());
                    intent.putExtra("url", action.getTagValue());
                    break;
                case 2:
                    intent.setClass(context, DealDetailActivity.class);
                    intent.putExtra("dealId", action.getTagValue());
                    break;
                case 3:
                    intent.setClass(context, TopicListActivity.class);
                    intent.putExtra("topic", action.getTopic());
                    break;
                case 4:
                    intent.setClass(context, SignActivity.class);
                    break;
                case 5:
                    intent.setClass(context, LimitBuyActivity.class);
                    intent.putExtra("limitBuyTab", action.getTagValue());
                    break;
                case 6:
                    intent.setClass(context, SignActivity.class);
                    break;
            }
            // Any other tag, for example 0 or 7, leaves the intent without a component, so a toast
            // is shown instead of starting an activity.
            if (intent.getComponent() != null) {
                context.startActivity(intent);
            } else {
                CommonUtils.showToastMessage(context, "该活动暂未上线,敬请期待");
            }
        }
    }

}
