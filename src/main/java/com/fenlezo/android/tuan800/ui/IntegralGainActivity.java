/*
 * Shows today's earned points, the current point balance and a list of ways to earn more points.
 * Each resume calls loadData, which sends four separate GET requests whose callbacks update their
 * own views. The today-gain and sign-in callbacks each set a flag and call setGain, which writes
 * the combined counts only once both replies are in, then clears both flags so the next round
 * waits again. The task-list callback fills the adapter or shows a tip view, and tapping the tip
 * reloads only after a failed load. Tapping a list row opens check-in, app download or an invite
 * share dialog, depending on the item key.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.IntegralGain;
import com.fenlezo.android.tuan800.beans.MyIntegral;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.IntegralParser;
import com.fenlezo.android.tuan800.parser.MyIntegralParser;
import com.fenlezo.android.tuan800.ui.adapters.ArrayListAdapter;
import com.fenlezo.android.tuan800.ui.model.Share;
import com.fenlezo.android.tuan800.ui.model.ShareDialog;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralGainActivity extends BaseContainerActivity {

    private ListView mListView;
    private LinearLayout mMyIntegralLayout;
    private TextView mITaskTipView, mGainNum, mTodayIntegral, mMyIntegralText, mRightBtn;
    private ProgressBar mProBar;
    private IntegralGainAdapter mGainAdapter;

    /**
     * mTaskNum and mTaskFraction are today's completed-task count and points, rebuilt from the
     * today reply and then raised by setGain when checked in; mSignIntegral holds today's sign-in
     * score.
     */
    private int mTaskNum, mTaskFraction, mSignIntegral;
    private MyIntegral mMyIntegral;
    /**
     * Copied from the "checked_in" field of the sign-in reply; read only by setGain.
     */
    private boolean isSign = false;

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, IntegralGainActivity.class);
        activity.startActivity(intent);
    }

    /**
     * These keys are matched against JSON field names in the today reply and against
     * IntegralGain.getKey() when a list row is clicked.
     */
    public static final String TYPE_CHECK_IN = "tuan800-sign_in_days";// 签到
    public static final String TYPE_APP_DOWNLOAD = "tuan800-app_recommend_download_2";// 下载推荐
    public static final String TYPE_USER_REGISTER = "tuan800-recommend";// 邀请注册

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_integral_list);

        mListView = (ListView) findViewById(R.id.lv_integral_list_view);
        mITaskTipView = (TextView) findViewById(R.id.tv_integral_payout_null);
        mGainNum = (TextView) findViewById(R.id.tv_my_gain_num);
        mTodayIntegral = (TextView) findViewById(R.id.tv_my_gain_today_integral);
        mMyIntegralText = (TextView) findViewById(R.id.tv_my_gain_integral);
        mRightBtn = (TextView) findViewById(R.id.tv_bottom_right_btn);
        mMyIntegralLayout = (LinearLayout) findViewById(R.id.ly_my_integral);
        mProBar = (ProgressBar) findViewById(R.id.v_loading_pro);

        // The adapter starts empty and is filled later by the getIntegralGain callback.
        mGainAdapter = new IntegralGainAdapter(this);
        mGainAdapter.setListView(mListView);
        mListView.setAdapter(mGainAdapter);
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading in onResume refreshes the counts and balance each time the user comes back from
        // the sign-in, download or shop screens.
        loadData();
    }

    public void loadData() {
        // The list stays hidden until the task-list callback gets a non-empty list; when offline
        // it stays hidden and only a toast appears.
        mListView.setVisibility(View.GONE);
        if (!NetStatusUtils.isNetAvailable()) {
            CommonUtils.showToastMessage(this, R.string.app_net_error_msg);
        } else {
            // The four requests are not ordered; their results meet only through the flags checked
            // in setGain.
            getTodayIntegralGain();
            getIntegralGain();
            getMyIntegral();
            getSignInfo();
        }
    }

    public void setListener() {
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntegralShopActivity.invoke(IntegralGainActivity.this);
            }
        });
        mITaskTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mTaskSuc is true after a 200 reply with an empty list, so tapping the "no tasks"
                // tip does nothing; after a non-200 reply it is false and a tap reloads.
                if (!mTaskSuc)
                    getIntegralGain();
            }
        });
    }

    /**
     * 获取我的积分
     */
    private void getMyIntegral() {
        // 我的积分
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "0");
        String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_INTEGRAL_URER_PAYOUT, params);
        HttpRequester httpRequest = new HttpRequester();
        // The fenlezo.com cookie is put on an HttpRequester, which is passed as the extra argument
        // of the get call.
        httpRequest.setCookie(CookieTable.getInstance().getCookieByDomain("fenlezo.com"));
        ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String result) {
                // The result is parsed before the status is checked, so mMyIntegral is replaced by
                // whatever the parser returns even for a non-200 reply.
                mMyIntegral = MyIntegralParser.getExchangeData(result);
                if (status == 200 && mMyIntegral != null) {
                    mMyIntegralLayout.setVisibility(View.VISIBLE);
                    mMyIntegralText.setText(mMyIntegral.getScore() + "");
                } else {
                    CommonUtils.showToastMessage(IntegralGainActivity.this, "积分获取失败");
                }
            }
        }, new Object[] { httpRequest });
    }

    /**
     * 今日已获得积分
     */
    private void getTodayIntegralGain() {
        HashMap<String, String> params = new HashMap<String, String>();
        // An empty user_id is sent when nobody is logged in.
        params.put("user_id", Session2.getLoginUser() == null ? "" : Session2.getLoginUser().getId());
        String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_INTEGRAL_TODAY, params);
        ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String result) {
                try {
                    if (status != 200 || StringUtil.isEmpty(result)) {
                        CommonUtils.showToastMessage(IntegralGainActivity.this, "今日完成任务获取失败");
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        // The counts are reset before they are summed, because onResume runs this
                        // again and the totals would otherwise grow with every resume.
                        mTaskNum = 0;
                        mTaskFraction = 0;
                        // Each key holding a non-zero value adds one task and its points; for
                        // example {"tuan800-sign_in_days":5,"tuan800-recommend":20} gives mTaskNum
                        // 2 and mTaskFraction 25.
                        getJson(jsonObject, TYPE_CHECK_IN);
                        getJson(jsonObject, TYPE_APP_DOWNLOAD);
                        getJson(jsonObject, TYPE_USER_REGISTER);
                        mGetGain = true;
                        setGain();
                    }
                } catch (JSONException e) {
                    // On malformed JSON mGetGain is not set, so setGain shows nothing for this
                    // round.
                    LogUtil.e(e);
                }
            }
        }, new Object[] {});
    }

    /**
     * Set by the today and sign-in callbacks, cleared together in setGain once both are true.
     */
    private boolean mGetGain = false;
    private boolean mSignGain = false;

    /**
     * 获取签到信息
     */
    private void getSignInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", Session2.getLoginUser() == null ? "" : Session2.getLoginUser().getId());
        params.put("from", "tuan_app");
        String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_SIGN_INTEGRAL, params);
        ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String result) {
                if (status == 200) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // optBoolean and optInt fall back to false and 0 when the field is
                        // missing.
                        isSign = object.optBoolean("checked_in");
                        mSignIntegral = object.optInt("today_score");
                        mSignGain = true;
                        setGain();
                    } catch (JSONException e) {
                        LogUtil.e(e);
                    }
                } else {
                    // A failed sign-in request leaves mSignGain false, so the today counts are not
                    // shown either.
                    CommonUtils.showToastMessage(IntegralGainActivity.this, "网络错误，请求签到信息失败");
                }
            }
        }, new Object[] {});
    }

    /**
     * Called from both callbacks; only the later one gets past the flag check. With 2 tasks and 25
     * points from the today reply, plus checked_in true and today_score 10, it shows 3 and 35.
     */
    private void setGain() {
        if (mGetGain && mSignGain) {
            mSignGain = false;
            mGetGain = false;
            if (isSign) {
                mTaskNum++;
                mTaskFraction += mSignIntegral;
            }
            mGainNum.setText(mTaskNum + "");
            mTodayIntegral.setText(mTaskFraction + "");
        }
    }

    /**
     * Each row shows an item title, and clicking the title dispatches on the item's key.
     */
    public class IntegralGainAdapter extends ArrayListAdapter<IntegralGain> {

        public IntegralGainAdapter(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled view is reused only if it carries a ViewHolder tag; otherwise a new row
            // is inflated.
            if (view == null || view.getTag() == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.list_item_integral_gain, null);
                holder.mTitle = (TextView) view.findViewById(R.id.tv_integral_item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.mTitle.setText(mList.get(i).getTitle());
            // The listener is set again on every bind so it reads the item at this row's current
            // position when clicked.
            holder.mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntegralGain integralGain = mList.get(i);
                    if (TYPE_CHECK_IN.equals(integralGain.getKey())) {
                        SignActivity.invoke(IntegralGainActivity.this);
                    } else if (TYPE_APP_DOWNLOAD.equals(integralGain.getKey())) {
                        startActivity(new Intent(IntegralGainActivity.this, DownloadAppActivity.class));
                    } else if (TYPE_USER_REGISTER.equals(integralGain.getKey())) {
                        // The invite text holds a code built by Share.getCode from the logged-in
                        // user's id.
                        String shareStr = "邀请码：" + Share.getCode(Session2.getLoginUser().getId()) + "，团购大全集合了上千家团购站的团购，帮我省了不少钱呢，推荐你也试试。";
                        ShareDialog.Builder builder = ShareDialog.Builder.invoteBuilder(IntegralGainActivity.this, "邀请你注册团800", shareStr,
                                NetworkConfig.getNetConfig().SHARE_IMG_URL, NetworkConfig.getNetConfig().SHARE_URL, NetworkConfig.getNetConfig().SHARE_IMG_URL);

                        builder.show();
                    }
                }
            });
            return view;
        }

        class ViewHolder {
            private TextView mTitle;
        }
    }

    private void getIntegralGain() {
        // The spinner shows and the tip hides while the request runs; the callback hides the
        // spinner whatever the result.
        mProBar.setVisibility(View.VISIBLE);
        mITaskTipView.setVisibility(View.GONE);
        HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("product", Config.CLIENT_TAG);
        params.put("version", Application.getInstance().getVersionName());
        String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_INTEGRAL_GAIN, params);
        ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {
            @Override
            public void onResponse(int i, String data) {
                mProBar.setVisibility(View.GONE);
                if (i == 200) {
                    ArrayList<IntegralGain> mList = IntegralParser.getGainData(data);
                    if (!CommonUtils.isEmpty(mList)) {
                        mListView.setVisibility(View.VISIBLE);
                        // The parsed list replaces the adapter's contents.
                        mGainAdapter.setList(mList);
                        mGainAdapter.notifyDataSetChanged();
                    } else {
                        // A successful but empty reply shows the "no tasks" text and turns off
                        // tap-to-retry.
                        mTaskSuc = true;
                        mITaskTipView.setText(R.string.app_integral_gain_minus);
                        mITaskTipView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Any non-200 status shows a retry prompt and turns tap-to-retry on.
                    mTaskSuc = false;
                    mITaskTipView.setText("连接超时,可以点我重试");
                    mITaskTipView.setVisibility(View.VISIBLE);
                }
            }
        }, new Object[] {});
    }

    private boolean mTaskSuc = false;

    /**
     * optInt with default 0 means a missing key and a value of 0 both count as no task; only
     * non-zero values change the totals.
     */
    private Integer getJson(JSONObject object, String type) {
        Integer integer = object.optInt(type, 0);
        if (integer != 0) {
            // This logs the totals from before this key is added.
            debug("taskNum = " + mTaskNum + ";mTaskFraction = " + mTaskFraction);
            mTaskNum++;
            mTaskFraction += integer;
        }
        return integer;
    }

    private void debug(String msg) {
        LogUtil.d("[---integral_gain---]" + msg);
    }
}
