/*
 * Second share target on the same Weibo base. getAuthUrl and authenticated follow the same
 * implicit-grant flow as the other target and store the token under this type. share picks one of
 * three status endpoints according to what the message carries, posts through ShareBridge on a
 * background thread, and answers the listener on the caller's Looper.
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
 * 功能描述: 新浪微博的授权、分享功能类
 */
public class SinaWeibo extends Weibo {

    /**
     * Stored in type and used in the preference key for this target's token.
     */
    public static final int WEIBO_TYPE = 1;

    public static final String AUTH_URL = "https://api.weibo.com/oauth2/authorize?";

    public static final String PUBLISH_STATUS_URL = "https://api.weibo.com/2/statuses/update.json";

    public static final String PUBLISH_STATUS_URL_PIC = "https://api.weibo.com/2/statuses/upload_url_text.json";

    public static final String PUBLISH_STATUS_URL_PIC_FILE = "https://api.weibo.com/2/statuses/upload.json";

    public SinaWeibo() {
        this.type = WEIBO_TYPE;
    }

    @Override
    public String getAuthUrl() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", appKey);
        params.put("redirect_uri", callBackUrl);
        params.put("response_type", "token");
        params.put("display", "mobile");
        params.put("scope", "follow_app_official_microblog");
        return AUTH_URL + ShareBridge.encodeUrl(params);
    }

    @Override
    public boolean authenticated(String result, final WeiboAuthenticationListener listener) {
        // A URL that does not start with the callback address returns false without calling the
        // listener.
        if (result.startsWith(callBackUrl)) {
            /**
             * Fragment中分享完成后会回掉这个方法, 如果不判断错误回像一位成功一样处理
             */
            if (result.contains("error")) {
                listener.onAuthenticationFailure("认证失败！");
                return false;
            }
            // The token sits in the fragment; replacing the first # with ? lets Uri read
            // access_token and expires_in as query parameters.
            result = result.replaceFirst("#", "?");
            Uri uri = Uri.parse(result);
            String accessToken = uri.getQueryParameter("access_token");
            if (!TextUtils.isEmpty(accessToken)) {
                try {
                    // The expiry is saved as the current epoch second plus expires_in; a missing
                    // or non-numeric value skips the save but still counts as authenticated.
                    long expiresIn = Long.valueOf(uri.getQueryParameter("expires_in"));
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
    public void share(final Message message, String accessToken, final WeiboShareListener listener) {
        // Must be created on a thread with a Looper, because every listener reply is posted there.
        final Handler handler = new Handler();
        final ShareBridge oauthBridge = new ShareBridge();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put("status", message.comment);
        // url is sent to all three endpoints, even when imageUrl is empty.
        params.put("url", message.imageUrl);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = null;
                    // A local file takes precedence and goes to the upload endpoint. Otherwise an
                    // imageUrl selects the picture-URL endpoint, and no image selects the
                    // text-only one.
                    if (!TextUtils.isEmpty(message.filePath)) {
                        result = oauthBridge.httpPost(PUBLISH_STATUS_URL_PIC_FILE, params, message.filePath);
                    } else {
                        if (TextUtils.isEmpty(message.imageUrl)) {
                            result = oauthBridge.httpPost(PUBLISH_STATUS_URL, params);
                        } else {
                            result = oauthBridge.httpPost(PUBLISH_STATUS_URL_PIC, params);
                        }
                    }
                    JSONObject obj = getObject(result);
                    if (null == obj) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPostFailure("分享失败");
                            }
                        });
                    } else {
                        // A missing error_code reads as an empty string, so only the code 20019
                        // maps to the duplicate-content message.
                        final String errorCode = obj.optString("error_code");
                        final String resultCode = obj.optString("id", "");

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (errorCode.equals("20019")) {
                                    listener.onPostFailure("分享失败，内容重复");
                                } else if (TextUtils.isEmpty(resultCode)) {
                                    listener.onPostFailure("分享失败");
                                } else {
                                    listener.onPostSuccess("分享成功");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // An exception here is only printed, so the listener receives no callback.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
