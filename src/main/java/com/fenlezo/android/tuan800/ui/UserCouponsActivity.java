/*
 * Lists the logged-in user's coupons from a single unpaged request. onCreate builds the views and
 * listeners, then runs CouponTask if the network is available; otherwise it shows the no-network
 * state, whose refresh picture reruns the task. CouponTask fetches the exchange-coupons URL on a
 * background thread, parses the body into UserCouponNote entries and fills the adapter, falling
 * back to the empty or the error state. Tapping a row shows that coupon in a reusable detail
 * dialog, and the bottom button opens the coupon strategy screen.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.UserCouponNote;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.CouponNoteParser;
import com.fenlezo.android.tuan800.ui.adapters.UserCouponListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.CouponDetailDialog;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;

public class UserCouponsActivity extends BaseContainerActivity {
    private UserCouponListAdapter mListAdapter;
    private ScrollOverListView mListView;
    private RefreshDataView mRefreshView;
    /**
     * A single dialog instance is reused for every row tap.
     */
    private CouponDetailDialog mCouponDialog;
    private TextView mBottomBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_user_coupon);
        initView();
        setListener();

        if (!NetStatusUtils.isNetAvailable()) {
            mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            mRefreshView.setTipContent(getString(R.string.app_net_error_msg));
        } else {
            // 加载数据
            new CouponTask().execute();
        }
    }

    private void initView() {
        mListView = (ScrollOverListView) findViewById(R.id.lv_my_order);
        mRefreshView = (RefreshDataView) findViewById(R.id.v_refresh_data);
        mBottomBtn = (TextView) findViewById(R.id.tv_bottom_right_btn);
        mCouponDialog = new CouponDetailDialog(this);

        mListAdapter = new UserCouponListAdapter(this);
        mListView.setAdapter(mListAdapter);

        mListAdapter.setListView(mListView);
    }

    private void setListener() {
        mBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponsStrategyActivity.invoke(UserCouponsActivity.this);
            }
        });

        mRefreshView.setPicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果加载图标在，说明当前是加载失败
                if (mRefreshView.getCurrentStatus()) {
                    new CouponTask().execute();
                }
            }
        });

        mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header rows from the position so the index lines up with the
                // adapter list.
                UserCouponNote couponNote = mListAdapter.getList().get(position - mListView.getHeaderViewsCount());
                // A tap while the dialog is already showing is ignored rather than swapping its
                // coupon.
                if (mCouponDialog != null && !mCouponDialog.isShowing()) {
                    mCouponDialog.setCouponNote(couponNote);
                    mCouponDialog.show();
                }
            }
        });
    }

    private String getUrl() {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("send_channel", "-1");
        // Needs a logged-in user; because getUrl runs inside doInBackground's try, a failure here
        // is logged and treated as a failed request.
        mParams.put("user_id", Session2.getLoginUser().getId());
        mParams.put("has_zhi", "1");
        return NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_EXCHANGE_COUPONS, mParams);
    }

    private void finishLoading() {
           mListView.loadMoreComplete();
           mListView.refreshComplete();
    }

    private void showLoading() {
        if (mListAdapter.getCount() == 0) {
            mRefreshView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
            // The tip text is set together with the loading state, so it is shown while the first
            // load runs.
            mRefreshView.setTipContent("没有优惠券怎么闯团购界！");
        } else {
            mListView.update2RefreshStatus();
        }
    }

    class CouponTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays null when the request throws, which onPostExecute shows as the network-error
            // state.
            String mResult = null;
            try {
                HttpRequester requester = new HttpRequester();
                mResult = ServiceManager.getNetworkService().getSync(getUrl(), requester);
            } catch (Exception e) {
                LogUtil.e(e);
            }
            return mResult;
        }

        @Override
        protected void onPostExecute(String mResult) {
            super.onPostExecute(mResult);
            // The list's load indicators are ended whether the request succeeded or failed.
            finishLoading();
            LogUtil.d("------userconpon--" + mResult);
            if (!TextUtils.isEmpty(mResult)) {
                mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
                // The parser's result must be an ArrayList or null, or this cast throws.
                ArrayList<UserCouponNote> mCoupons = (ArrayList<UserCouponNote>) CouponNoteParser.parser(mResult);
                if (mCoupons != null && mCoupons.size() > 0) {
                    mListAdapter.setList(mCoupons);
                    mListAdapter.notifyDataSetChanged();
                } else {
                    // A non-empty body that parses to no coupons shows the empty state rather than
                    // the error state.
                    mRefreshView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                    mRefreshView.setTipContent(getString(R.string.app_user_coupon_null_big));
                }
            } else {
                // 请求失败
                mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                mRefreshView.setTipContent(getString(R.string.app_net_error));
            }
        }
    }

    /**
     * Starts the screen with no extras; the user id comes from the session when the URL is built.
     */
    public static void invoke(Activity mAct) {
        Intent mIntent = new Intent(mAct, UserCouponsActivity.class);
        mAct.startActivity(mIntent);
    }
}
