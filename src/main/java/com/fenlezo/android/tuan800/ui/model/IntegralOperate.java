/*
 * Keeps the user's points in sync with the server through one shared instance. addIntegral runs an
 * AsyncTask that reports a point-earning event and toasts by the returned status. getIntegral
 * reads the balance on a background thread. addRegisterIntegral credits an inviter and retries on
 * failure. Settings.userIntegral is the shared cached balance: the balance fetch overwrites it and
 * each successful add increases it. A successful check-in also calls back through the SignSession
 * set with setSignSession.
 */
package com.fenlezo.android.tuan800.ui.model;

import android.os.AsyncTask;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分相关的操作，如增加积分
 *
 */
public class IntegralOperate {
    private static IntegralOperate mInstance;
    public static String currentType = IntegralOperate.TYPE_CHECK_IN;
    /**
     * Point keys sent as point_key; the toast methods choose their text by comparing against
     * these, and TYPE_BUY matches none of their branches, so it gets no toast.
     */
    public static final String TYPE_APP_DOWNLOAD = "tuan800-app_recommend_download_1";
    public static final String TYPE_USER_REGISTER = "tuan800-recommend";
    public static final String TYPE_CHECK_IN = "tuan800-sign_in_days";
    public static final String TYPE_BUY = "tuan800-buy";
    /**
     * Set true only by GetIntegralTask after a successful balance read; getIntegral clears it
     * first, so true means the latest fetch succeeded. It is written from the executor thread.
     */
    public boolean isUpdateIntegral = false;
    /**
     * INVITE_NEM counts invite requests sent. It starts at 1 against a maximum of 3, so
     * inviteError retries twice and at most three requests go out before the fallback toast.
     */
    private static final int INVITE_MAX = 3;
    private int INVITE_NEM = 1;
    private IntegralOperate() {
    }

    private void debug(String msg) {
        LogUtil.d("{积分操作}----》 " + msg);
    }

    /**
     * Creates the instance lazily on first call; every caller shares its fields, including the
     * invite counter and mSignSession.
     */
    public static IntegralOperate getInstance() {
        if (mInstance == null) {
            mInstance = new IntegralOperate();
        }
        return mInstance;
    }

    /**
     * Only the first vararg is kept, as the prefix of the app-download toast; with none it is
     * empty. Login and request work happen off the main thread, and toasts happen on it.
     */
    public void addIntegral(String type, String... msg) {
        String message = "";
        if (msg != null && msg.length > 0) {
            message = msg[0];
        }
        new AddIntegralTask(type, message, "").execute();
    }

    /**
     * Reports that the logged-in user registered with an invite code. Share.getUserId decodes
     * userCord to the inviter's id, yielding empty if the code is malformed or from another month.
     * Needs a logged-in user, whose id becomes invitee_uid.
     */
    public void addRegisterIntegral(final String userCord) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
        params.put("product", "tuan800");
        params.put("platform", "android");
        params.put("device_id", DeviceInfo.getDeviceId());
        params.put("cityid", Settings.getCityId() + "");
        params.put("trackid", Config.PARTNER_ID);
        params.put("inviter_uid", Share.getUserId(userCord));
        params.put("invitee_uid", Session2.getLoginUser().getId());

        String url = NetworkConfig.getUrl(
                NetworkConfig.getNetConfig().GET_INTEGRAL_INVITE, params);
        LogUtil.d("<-------------- yaoqinghaoyou -----------> " + url);

        ServiceManager.getNetworkService().get(url,
                new NetworkService.ICallback() {

                    @Override
                    public void onResponse(int status, String body) {
                        // Only HTTP 200 is parsed; any other status counts as a failure and goes
                        // to inviteError.
                        if (status == 200) {
                            JSONObject mObject;
                            try {
                                mObject = new JSONObject(body);
                                int condition = mObject.optInt("status", 0);
                                // Status 1 means the invite was accepted; -1 and -2 end with a
                                // plain success toast and no retry; any other value, or a body
                                // that isn't JSON, is retried.
                                if (condition == 1) {
                                    CommonUtils.showToastMessage(
                                            Application.getInstance(),
                                            "注册成功，您已成功接受邀请");
                                } else if (condition == -1 || condition == -2) {
                                    CommonUtils.showToastMessage(
                                            Application.getInstance(), "注册成功");

                                } else {
                                    inviteError(userCord);
                                }
                            } catch (JSONException e) {
                                inviteError(userCord);
                            }
                            LogUtil.d("IntegralOperate invite" + body);
                        } else {
                            inviteError(userCord);

                        }
                    }

                }, new Object[0]);
    }

    /**
     * Retries while the counter is below INVITE_MAX, incrementing after each retry is issued; once
     * exhausted, the fallback toast only reports registration success.
     */
    private void inviteError(String userCord) {
        if (INVITE_NEM < INVITE_MAX) {

            addRegisterIntegral(userCord);
            INVITE_NEM++;
        } else {
            CommonUtils.showToastMessage(
                    Application.getInstance(), "注册成功");
        }
    }

    /**
     * 获取积分
     */
    public void getIntegral() {
        // Cleared before the fetch so a reader doesn't see a stale true while this request runs.
        isUpdateIntegral = false;
        FutureTask<Void> mTask = new FutureTask<Void>(
                new GetIntegralTask());
        // Each call makes a new single-thread executor; results arrive only through
        // Settings.userIntegral and isUpdateIntegral, since the FutureTask isn't kept.
        Executors.newSingleThreadExecutor().execute(mTask);
    }

    /**
     * 获取用户积分task
     *
     */
    private class GetIntegralTask implements Callable<Void> {

        @Override
        public Void call() throws Exception {
            // Does nothing without a login, leaving the balance unchanged. The URL appends
            // user_id= directly to GET_INTEGRAL_POINT, so that value must end where a query
            // parameter can follow.
            if (Session2.getLoginUser() != null) {
                // 当前用户已登录 获取积分
                String url = NetworkConfig.getNetConfig().GET_INTEGRAL_POINT
                        + "user_id=" + Session2.getLoginUser().getId();
                // An exception from getSync escapes call() and is held inside the FutureTask, so
                // neither field changes.
                String result = ServiceManager.getNetworkService().getSync(url);
                debug("get user_integral result = " + result);

                JSONObject obj = getObj(result);
                // A missing or unparsable body, or status false, resets the balance to 0. Example:
                // {"status":true,"score":120} sets it to 120 and isUpdateIntegral to true.
                if (obj != null && obj.optBoolean("status", false)) {
                    Settings.userIntegral = obj.optInt("score");
                    isUpdateIntegral = true;
                } else {
                    Settings.userIntegral = 0;
                }
            }
            return null;
        }
    }

    /**
     * 增加积分的task
     *
     */
    private class AddIntegralTask extends AsyncTask<String, Void, String> {
        /**
         * type selects the point key and toast; msg is the download-toast prefix; userId is sent
         * as user_id only for TYPE_USER_REGISTER.
         */
        private String type, msg, userId;

        public AddIntegralTask(String type, String msg, String userId) {
            this.type = type;
            this.msg = msg;
            this.userId = userId;
        }

        @Override
        protected String doInBackground(String... params) {
            // Without a login it returns "{}" without calling the server; that parses to an object
            // with no status, optInt yields -1, and the failure toast for the type is shown.
            if (!Session2.isLogin()) {
                return "{}";
            }

            String result = null;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("point_key", type);
            if (TYPE_USER_REGISTER.equalsIgnoreCase(type)) {
                map.put("user_id", userId);
            } else {
                map.put("user_id", Session2.getLoginUser() == null ? "" : Session2.getLoginUser()
                        .getId());
            }
            // The map returned by NetworkConfig.getParams is what gets encoded into the
            // ADD_INTEGRAL_POINT URL.
            map = NetworkConfig.getParams(map);
            String request = NetworkConfig.getUrl(
                    NetworkConfig.getNetConfig().ADD_INTEGRAL_POINT, map);
            // Any failure is printed and becomes a null result, which onPostExecute reports as a
            // network error.
            try {
                result = ServiceManager.getNetworkService().getSync(request);
                return result;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NetworkService.NetworkException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            debug("get integral result = " + result);

            // Runs on the main thread. Status 0 adds operation_score to the cached balance (300
            // plus 5 gives 305) before the success toast. Status -2 means the device clock is off.
            // Any other value, including a missing status (-1), shows the failure toast.
            JSONObject obj = getObj(result);
            if (obj == null) {
                CommonUtils.showToastMessage(Application.getInstance(),
                        "网络连接错误");
            } else {
                if (obj.optInt("status", -1) == 0) {
                    int score = obj.optInt("operation_score");
                    Settings.userIntegral += score;
                    showSuccessToast(type, score, msg);
                } else if (obj.optInt("status", -1) == -2) {
                    CommonUtils.showToastMessage(
                            Application.getInstance(),
                            "亲，你来自火星吗？请校准地球时间后才能获得积分哦~");
                } else {
                    showFailedToast(type, msg);
                }
            }
        }
    }

    /**
     * 创建积分操作成功的提示
     */
    private void showSuccessToast(String type, int score, String msg) {
        // The points text is added only for a positive score, e.g. 5 gives 获赠5个积分; with 0 the
        // toast ends after the comma.
        String integral = "";
        if (score > 0) {
            integral = "获赠" + score + "个积分";
        }
        if (TYPE_USER_REGISTER.equals(type)) {
            CommonUtils.showToastMessage(Application.getInstance(),
                    "恭喜您,注册成功!" + "，邀请人" + integral);
        } else if (TYPE_APP_DOWNLOAD.equals(type)) {
            CommonUtils.showToastMessage(Application.getInstance(),
                    msg + "您成功下载应用，" + integral);
        } else if (TYPE_CHECK_IN.equals(type)) {
            CommonUtils.showToastMessage(Application.getInstance(), "签到成功，" + integral);
            // setSignSession must have been called before a check-in succeeds, since mSignSession
            // is used here directly.
            mSignSession.signSession();
        }

    }

    /**
     * 创建积分操作失败的提示
     */
    private void showFailedToast(String type, String msg) {
        // App downloads fail silently, a failed check-in is reported as already done today, and
        // registration still shows success.
        if (TYPE_USER_REGISTER.equals(type)) {
            CommonUtils.showToastMessage(Application.getInstance(), "恭喜您,注册成功!");

        } else if (TYPE_APP_DOWNLOAD.equals(type)) {
            // no toast for app downloads

        } else if (TYPE_CHECK_IN.equals(type)) {
            CommonUtils.showToastMessage(Application.getInstance(), "你今天已经签到过了，明天再来噢~");
        }
    }

    /**
     * Returns null for a string StringUtil.isEmpty reports empty or text that isn't a JSON object,
     * so callers treat both as no response.
     */
    public JSONObject getObj(String jsonString) {
        JSONObject obj = null;
        if (!StringUtil.isEmpty(jsonString)) {
            try {
                obj = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Invoked only by showSuccessToast after a check-in; the singleton keeps whichever callback
     * was set last.
     */
    public SignSession mSignSession;

    public void setSignSession(SignSession mSession) {

        mSignSession = mSession;
    }

    public interface SignSession {
        public void signSession();
    }
}
