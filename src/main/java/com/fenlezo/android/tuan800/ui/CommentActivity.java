/*
 * Shows a paged list of comments for one deal whose id arrives in the launching intent, and lets a
 * logged-in user post a new comment. onCreate reads the id, wires views and listeners, then starts
 * the first load. Pull-down and load-more gestures go through one DataRequest, whose results land
 * in DataResponse; DataResponse switches the screen between the empty, no-network and list states.
 * Posting goes through a dialog, after a login round trip when needed, and a finished post reloads
 * the list. The adapter's row count decides whether loading and error feedback appear in the
 * full-screen status view or inside the list itself.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.Comment;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.CommentParser;
import com.fenlezo.android.tuan800.ui.adapters.CommentAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.CommentDialog;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.HashMap;

/**
 * 评论
 */
@Deprecated
public class CommentActivity extends BaseContainerActivity implements
        View.OnClickListener, ScrollOverListView.OnPullDownListener {
    private BaseCustomTitleView mTitleView;
    private ScrollOverListView mListView;

    private CommentAdapter mAdapter;
    /**
     * -1 means no deal id arrived; it stays -1 when the intent lacks the extra and is then sent
     * unchanged in the request URL as "dealId=-1".
     */
    private int mDealId = -1;

    private DataRequest mRequest;

    /**
     * The id travels under the "dealId" extra, which fromValue reads back.
     */
    public static void invoke(Context context, int dealIdId) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("dealId", dealIdId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_comments);

        // fromValue must run before requestData because getUrl uses mDealId, and initView must run
        // before setListener because the listeners attach to the views it finds.
        fromValue();
        initView();
        setTitle();
        setListener();
        requestData(false);
    }

    private void fromValue() {
        if (this.getIntent() != null) {
            mDealId = this.getIntent().getIntExtra("dealId", -1);
        }
    }


    private void initView() {
        mTitleView = (BaseCustomTitleView) this.findViewById(R.id.action_bar);
        mListView = (ScrollOverListView) findViewById(R.id.lv_my_order);
        mRefreshDataView = (RefreshDataView) this.findViewById(R.id.v_refresh_data);

        mAdapter = new CommentAdapter(this);
        mAdapter.setListView(mListView);
        mListView.setAdapter(mAdapter);

        mRequest = new DataRequest();
        // The listener is attached once here, so every reload and next page reports to the same
        // DataResponse.
        mRequest.setPageResponseListener(new DataResponse());
    }

    private void setTitle() {
        mTitleView.setTitle(getString(R.string.comment_deal), false);
        // The first navigation slot of the title bar becomes the post button; onClick recognises
        // it by tv_title_navigation1.
        TextView navAddress = mTitleView.getNavigation1Object();
        navAddress.setBackgroundResource(R.drawable.app_register_btn);
        navAddress.setText("发评论");
        navAddress.setTextSize(14);
        navAddress.setTextColor(this.getResources().getColor(R.color.white));
        navAddress.setPadding(5, 2, 5, 2);
        navAddress.setGravity(Gravity.CENTER);
    }


    private void setListener() {
        mTitleView.setActionUpListener(this);
        mTitleView.getNavigation1Object().setOnClickListener(this);

        mListView.setOnPullDownListener(this);
    }

    @Override
    public void onRefresh() {
        // A pull-down while a request is still running is ignored, so two reloads never overlap.
        if (!mRequest.isLoading()) {
            requestData(true);
        }
    }

    @Override
    public void onMore() {
        // Only the page is advanced here; DataResponse.onStartRequest can still refuse it.
        mRequest.nextPage();
    }

    /**
     * Both indicators are reset because one callback ends either kind of load.
     */
    private void finishLoading() {
        mListView.loadMoreComplete();
        mListView.refreshComplete();
    }

    private void showLoading() {
        // With no rows yet, the full-screen status view shows loading; once rows exist, the list's
        // own refresh header shows it instead.
        if (mAdapter.getCount() == 0) {
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        } else {
            mListView.update2RefreshStatus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_navigation1:
                // A user who is not logged in is sent to login with CMT_TO_LOGIN, and
                // onActivityResult opens the dialog after a successful login.
                if (Session2.isLogin()) {
                    showPublishDialog();
                } else {
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    this.startActivityForResult(intent, AppConfig.CMT_TO_LOGIN);
                }
                break;
            case R.id.tv_title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any child returning LOGIN_SUCCESS opens the dialog.
        if (AppConfig.LOGIN_SUCCESS == resultCode) {
            showPublishDialog();
        }
    }

    private void showPublishDialog() {
        CommentDialog dialog = new CommentDialog(this, mDealId,
                new CommentDialog.CommentDialogCallback() {
                    @Override
                    public void onCommentFinished(int state) {
                        // The list reloads with immediate load whatever state the dialog reports.
                        requestData(true);
                    }
                });
        dialog.show();
    }

    /**
     * isRenew=true sets immediate load before reloading; the first load passes false and keeps the
     * request's default. The base URL is rebuilt from mDealId on every call.
     */
    private void requestData(boolean isRenew) {
        showLoading();
        mRequest.setBaseUrl(getUrl());
        if (isRenew) {
            mRequest.setImmediateLoad(true);
        }
        mRequest.reload();
    }

    private String getUrl() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("dealId", "" + mDealId);
        return NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_COMMENTS, params);

    }

    private class DataRequest extends PageListRequest<Comment> {
        @Override
        protected BeanWraper<Comment> parseData(String response) {
            return CommentParser.getCommentList(response);
        }
    }

    private class DataResponse extends PageListResponse<Comment> {
        /**
         * The last page's wrapper; onStartRequest reads its hasNext to decide whether another page
         * may be fetched.
         */
        public BeanWraper<com.fenlezo.android.tuan800.beans.Comment> mWraper;

        @Override
        public boolean onStartRequest(int requestPage) {
            // Page 1 is always allowed; for example, if page 2 reported hasNext false, a request
            // for page 3 is refused and the footer shows the finished text.
            if (requestPage > 1 && !mWraper.hasNext) {
                mListView.loadDataFinish(getString(R.string.pull_data_finish));
                return false;
            }
            return true;
        }

        @Override
        public void onPageResponse(BeanWraper<Comment> wraper, int page) {
            CommentActivity.this.finishLoading();
            mWraper = wraper;
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            // Empty data hides the header and shows the empty tip; otherwise the footer offers
            // more pages or shows the finished text.
            if (CommonUtils.isEmpty(wraper.allBeans)) {
                mListView.setHideHeader();
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                mRefreshDataView.setTipContent(getString(R.string.comment_data_null_big));
            } else {
                mListView.setShowHeader();
                if (mWraper.hasNext) {
                    mListView.setShowFooter();
                } else {
                    mListView.loadDataFinish(getString(R.string.pull_data_finish));
                }
            }
            mListView.setVisibility(View.VISIBLE);
            // The adapter is handed wraper.allBeans through setList and then redrawn.
            mAdapter.setList(wraper.allBeans);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String errMsg, Throwable error, int page) {
            CommentActivity.this.finishLoading();
            // With no rows the whole screen shows the no-network state; with rows already shown,
            // they stay and the list shows a retry label and a failure message.
            if (mAdapter.getCount() == 0) {
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            } else {
                mListView.loadCompleteMsg(getString(R.string.pull_click_again_label));
                mListView.onRefreshMsg("刷新失败");
            }
        }
    }

}
