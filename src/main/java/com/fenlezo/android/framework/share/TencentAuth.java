/*
 * Drives a Tencent SDK login and stores the resulting token. getTencentAuth puts the activity,
 * listener and Tencent instance into static fields shared by all instances, so it must be called
 * before tencentAuth. When login completes, updateLoginButton joins the access token, app key and
 * open id into one string, saves it under "weibo_token_prefix9" with an expiry in seconds, and
 * reports success. clear empties the preferences file named by PREFERENCES_NAME.
 */
package com.fenlezo.android.framework.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.fenlezo.android.framework.store.beans.Preferences;

import org.json.JSONObject;

public class TencentAuth {

    /**
     * Static, so each getTencentAuth call replaces the instance used by every TencentAuth.
     */
    private  static Tencent mTencent;

    private  static WeiboAuthenticationListener mListener;

    private static String mToken;

    private static Activity mContext;

    public static TencentAuth getTencentAuth(Activity context, WeiboAuthenticationListener listener, Tencent tencent) {
        mContext = context;
        mListener = listener;
        mTencent = tencent;
        return new TencentAuth();
    }

    /**
     * A valid session is logged out first. Login then runs once, when the session is not valid at
     * the first check or after the logout, and the saved token comes from updateLoginButton.
     */
    public void tencentAuth(final String appKey) {
        // Stays null when no login was started in the branch below, which the second check relies
        // on.
        IUiListener listener = null;
        if (mTencent.isSessionValid()) {
            mTencent.logout(mContext);
            updateLoginButton(appKey);
        } else {
            listener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    updateLoginButton(appKey);
                }
            };
            mTencent.login(mContext, "all", listener);
        }
        // Only reachable with a null listener from the logout branch, so login starts at most once
        // per call.
        if (listener == null && !mTencent.isSessionValid()) {
            listener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    updateLoginButton(appKey);
                }

            };
            mTencent.login(mContext, "all", listener);
        }
    }

    private void updateLoginButton(String appKey) {
        // Example: token "abc", appKey "k" and open id "o" give
        // "abc&oauth_consumer_key=k&openid=o".
        StringBuilder sb = new StringBuilder(mTencent.getAccessToken());
        sb.append("&oauth_consumer_key=");
        sb.append(appKey);
        sb.append("&openid=");
        sb.append(mTencent.getOpenId());
            // The expiry is the current time in seconds plus getExpiresIn, added unchanged.
            Preferences.getInstance()
                    .save("weibo_token_prefix9", sb.toString(),
                            System.currentTimeMillis() / 1000 + mTencent.getExpiresIn());
            mListener.onAuthenticationSuccess("认证成功");
    }

    public  static void clear(Context context) {
        if (context != null) {
            // Clears the whole "com_weibo_sdk_android" file, not just one key.
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.clear();
            editor.commit();
        }
    }

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    /**
     * onComplete forwards to the subclass's doComplete; errors and cancellation go straight to the
     * shared listener as failures, errors with their code and message.
     */
    private abstract class BaseUiListener implements IUiListener {

        protected abstract void doComplete(JSONObject values);

        @Override
        public void onComplete(JSONObject jsonObject) {
           doComplete(jsonObject);
        }

        @Override
        public void onError(UiError e) {
            mListener.onAuthenticationFailure("认证失败，onError:code:" + e.errorCode
                    + ", msg:" + e.errorMessage);
        }

        @Override
        public void onCancel() {
            mListener.onAuthenticationFailure("认证失败");
        }
    }


}
