/*
 * Runs a Sina Weibo single sign-on login inside its own activity. onCreate reads the app key,
 * callback URL and scope from the launching intent, builds a WeiboAuth and SsoHandler, and starts
 * authorization. The SDK's answer comes back through onActivityResult, which passes it to the
 * SsoHandler so the SDK can call AuthListener. AuthListener saves a valid token in Preferences,
 * reports to the static listener registered by setListener, and finishes the activity after each
 * of its callbacks.
 */
package com.fenlezo.android.framework.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.LogUtil;

public class SinaAuthActivity extends Activity{

	private WeiboAuth mWeiboAuth;
    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;
    /**
     * Static, so it is shared by every instance; SinaWeibo.authenticated sets it just before
     * starting this activity, and all three AuthListener callbacks report to it.
     */
    private static WeiboAuthenticationListener mListener;
    private String appKey;
    private String callBackUrl;
    private String scope;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: AuthWeibo passes these three fields to WeiboAuth, and they stay null
        // when there is no intent.
        getFromIntent();
        AuthWeibo();
    }
    private void getFromIntent() {
        Intent intent = getIntent();
        if (intent != null){
            // The keys are the SinaWeibo constants that SinaWeibo.authenticated uses when it fills
            // the intent.
            appKey = intent.getStringExtra(SinaWeibo.APP_KEY);
            callBackUrl = intent.getStringExtra(SinaWeibo.APP_CALLBACK_URL);
            scope = intent.getStringExtra(SinaWeibo.APP_SCOPE);
        }
    }

    private void AuthWeibo() {
        mWeiboAuth = new WeiboAuth(this, appKey, callBackUrl, scope);
        mSsoHandler = new SsoHandler(this, mWeiboAuth);
        // Authorization may open another activity, so the result arrives later through
        // onActivityResult rather than from this call.
        mSsoHandler.authorize(new AuthListener());
    }

    public static void setListener(WeiboAuthenticationListener l) {
        SinaAuthActivity.mListener = l;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            // Every result is handed to the SDK, which decides whether it belongs to this login
            // and then calls AuthListener.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                Long expire = Long.valueOf(mAccessToken.getExpiresTime());
                // Saved under "weibo_token_prefix1", the key WeiboShareActivity reads for type 1.
                // The expiry is the absolute expiry time from getExpiresTime(), converted to seconds.
                Preferences.getInstance()
                                .save("weibo_token_prefix" + SinaWeibo.WEIBO_TYPE, mAccessToken.getToken(),
                                                expire / 1000);
                mListener.onAuthenticationSuccess("认证成功");
            } else {
                // Bundle.getString gives null when "code" is absent, so the message then ends in
                // "null".
                String code = values.getString("code");
                mListener.onAuthenticationFailure("认证失败" + code);
            }
            // Reached from both branches, so the activity closes whether or not the token was
            // valid.
            SinaAuthActivity.this.finish();
        }

        @Override
        public void onCancel() {
            mListener.onAuthenticationFailure("认证失败");
            SinaAuthActivity.this.finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            LogUtil.d("Auth exception : " + e.getMessage());
            mListener.onAuthenticationFailure("认证失败");
            SinaAuthActivity.this.finish();
        }

    }

}
