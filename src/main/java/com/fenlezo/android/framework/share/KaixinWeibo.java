/*
 * Connects to Kaixin001: builds the OAuth2 authorization URL, reads the access token from the
 * redirect URL passed to authenticated, and publishes a record with text and an image link.
 * authenticated saves the token and its absolute expiry under "weibo_token_prefix" plus type 3.
 * share takes a token as an argument, posts on a new thread, and delivers the result through a
 * Handler created on the calling thread.
 */
package com.fenlezo.android.framework.share;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.fenlezo.android.framework.store.beans.Preferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述:
 * <p/>
 * 开心网的授权、分享功能类
 */
public class KaixinWeibo extends Weibo {

    /**
     * Written into the inherited type field, so it is also part of the preference key under which
     * the token is saved.
     */
    public static final int WEIBO_TYPE = 3;

    public static final String AUTH_URL = "https://api.kaixin001.com/oauth2/authorize?";

    public static final String PUBLISH_STATUS_URL = "https://api.kaixin001.com/records/add.json";

    public KaixinWeibo() {
        this.type = WEIBO_TYPE;
    }

    @Override
    public String getAuthUrl() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("client", "1");
        params.put("client_id", appKey);
        params.put("redirect_uri", callBackUrl);
        // The token type means the token comes back in the redirect's fragment, which is why
        // authenticated rewrites the first # before parsing.
        params.put("response_type", "token");
        params.put("scope", "create_records");
        return AUTH_URL + ShareBridge.encodeUrl(params);
    }

    @Override
    public boolean authenticated(String result, final WeiboAuthenticationListener listener) {
        if (result.startsWith(callBackUrl)) {
            /**
             * Fragment中分享完成后会回掉这个方法, 如果不判断错误回像一位成功一样处理
             */
            if (result.contains("error")) {
                listener.onAuthenticationFailure("认证失败！");
                return false;
            }
            // 把片段中的参数转成查询参数再解析
            result = result.replaceFirst("#", "?");
            // Example: cb#access_token=T&expires_in=3600 becomes
            // cb?access_token=T&expires_in=3600, so getQueryParameter can read both values.
            Uri uri = Uri.parse(result);
            String accessToken = uri.getQueryParameter("access_token");
            if (!TextUtils.isEmpty(accessToken)) {
                try {
                    long expiresIn = Long.valueOf(uri.getQueryParameter("expires_in"));
                    // The expiry is stored as absolute epoch seconds: with the clock at 1000000 s
                    // and expires_in 3600, it saves 1003600.
                    Preferences.getInstance().save("weibo_token_prefix" + type, accessToken,
                            System.currentTimeMillis() / 1000 + expiresIn);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void share(final Message message, String token, final WeiboShareListener listener) {
        // new Handler() binds to the calling thread's Looper, so share must be called on a thread
        // that has one, and the listener calls posted below run there.
        final Handler handler = new Handler();
        final ShareBridge oauthBridge = new ShareBridge();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("content", message.comment);
        params.put("picurl", message.imageUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = oauthBridge.httpPost(PUBLISH_STATUS_URL, params);
                    JSONObject obj = getObject(result);
                    if (null == obj) {
                        postFailure(handler, listener);
                    } else {
                        final String errorCode = obj.optString("error_code");
                        final int resultCode = obj.optInt("rid");

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The error code 400 is checked before rid. optString returns an
                                // empty string when error_code is absent, so equals never runs on
                                // null. A missing rid reads as 0 and counts as a failure.
                                if (errorCode.equals("400")) {
                                    listener.onPostFailure("分享失败，30秒内只能发一篇");
                                } else if (resultCode > 0) {
                                    listener.onPostSuccess("分享成功");
                                } else {
                                    listener.onPostFailure("分享失败");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postFailure(handler, listener);
                }
            }
        }).start();
    }
}
