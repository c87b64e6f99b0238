/*
 * Lists the logged-in user's feedback and its replies in a pull-to-refresh list. onCreate binds
 * the views, creates the adapter, registers this activity as the pull-down listener and calls
 * loadData. loadData shows a loading state, attaches the adapter and starts MyFeedBackTask. The
 * task GETs FEEDBACK_REPLY_URL with the user id off the main thread. onPostExecute ends the
 * refresh indicators, then shows either the parsed list or a tip in the inherited
 * mRefreshDataView. Pulling down reruns loadData; onMore does nothing, so there is no paging.
 */
package com.fenlezo.android.tuan800.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.FeedBack;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.FeedBackParser;
import com.fenlezo.android.tuan800.ui.adapters.MyFeedBackAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Deprecated
public class MyFeedbackActivity extends BaseContainerActivity implements ScrollOverListView.OnPullDownListener {
    private ScrollOverListView mListView;
    private BaseCustomTitleView mTitle;
    private MyFeedBackAdapter mListAdapter;
    /**
     * Starts empty and is replaced by each parse result, which may be null.
     */
    private List<FeedBack> mFeedBackList;

    public void debug(String msg) {
        LogUtil.d("[MyFeedbackActivity]--> " + msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_my_feed_back);
        mTitle = (BaseCustomTitleView) findViewById(R.id.v_my_feedback_title);
        mListView = (ScrollOverListView) findViewById(R.id.lv_my_order);
        // mRefreshDataView is not declared here, so it comes from BaseContainerActivity.
        mRefreshDataView = (RefreshDataView) findViewById(R.id.v_refresh_data);
        mListAdapter = new MyFeedBackAdapter(this);
        mFeedBackList = new ArrayList<FeedBack>();
        mListView.setOnPullDownListener(this);
        setTitle();
        loadData();
    }

    private void setTitle() {
        mTitle.setTitle("我的反馈", false);
        mTitle.setActionUpListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyFeedbackActivity.this.finish();
            }
        });
    }

    /**
     * showLoading reads the adapter count before anything changes, so the first load and later
     * refreshes get different indicators. The adapter and list view are re-attached on every call.
     */
    private void loadData() {
        showLoading();
        mListAdapter.setListView(mListView);
        mListView.setAdapter(mListAdapter);
        new MyFeedBackTask().execute();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onMore() {

    }

    private class MyFeedBackTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... args) {
            // Any exception from building the URL or from the request leaves the empty string,
            // which onPostExecute shows as a network error.
            String data = "";
            try {
                data = ServiceManager.getNetworkService().getSync(getUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            // Runs before the result is checked, so both the pull-down header and the load-more
            // footer are reset on success and failure alike.
            finishLoading();
            debug("[more-APP-DOWN]" + data);
            if (!StringUtil.isEmpty(data)) {
                mRefreshDataView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mFeedBackList = FeedBackParser.parserFeedBack(data);
                // A null or empty parse switches to the "您还没有反馈过意见哦！" tip. Otherwise the list is
                // shown; the cast needs the parser to return an ArrayList.
                if (mFeedBackList == null || mFeedBackList.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    mRefreshDataView.setVisibility(View.VISIBLE);
                    mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                    mRefreshDataView.setTipContent("您还没有反馈过意见哦！");
                } else {
                    mListView.setShowHeader();
                    mListAdapter.setList((ArrayList<FeedBack>) mFeedBackList);
                    mListAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty response shows the network-error tip and leaves the list's visibility
                // as it was.
                mRefreshDataView.setVisibility(View.VISIBLE);
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                mRefreshDataView.setTipContent(getString(R.string.app_net_error));
            }
        }
    }

    private String getUrl() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        // The username parameter is the logged-in user's id, so a logged-in session is needed.
        params.put("username", Session2.getLoginUser().getId());
        return NetworkConfig.getUrl(NetworkConfig.getNetConfig().FEEDBACK_REPLY_URL, params);
    }

    private void showLoading() {
        // On the first load the adapter is empty (count 0), so the full-page LOAD_DATA_STATUS is
        // shown. On a pull-down after data has appeared (count > 0), the list shows its own
        // refresh state instead.
        if (mListAdapter.getCount() == 0) {
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        } else {
            mListView.update2RefreshStatus();
        }
    }

    private void finishLoading() {
        mListView.loadMoreComplete();
        mListView.refreshComplete();
    }
}
