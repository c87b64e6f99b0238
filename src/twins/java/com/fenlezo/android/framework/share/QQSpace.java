/*
 * Signs in to QQ and shares links to QQ Zone. authenticated reads access_token from the redirect,
 * then asynchronously asks the graph "me" endpoint for the openid. On success it saves one
 * combined string of token, app id and openid with an absolute expiry, and hands that string to
 * the listener. share posts all message fields as one query string from a new thread and reports
 * ret through a Handler on the caller's thread.
 */
package com.fenlezo.android.framework.share;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.LogUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * QQ空间的分享功能类
 */
public class QQSpace extends Weibo {

    public static final int WEIBO_TYPE = 8;

    public static final String AUTH_URL = "https://openmobile.qq.com/oauth2.0/m_authorize?";

    public static final String PUBLISH_STATUS_URL = "https://graph.qq.com/share/add_share";

    private static final String OPEN_ID_URL = "https://graph.qq.com/oauth2.0/me?access_token=";

    public QQSpace() {
        this.type = WEIBO_TYPE;
    }

    @Override
    public String getAuthUrl() {
        Map<String, String> params = new HashMap<String, String>();
        // This uses appId, not appKey; the same appId is later embedded as oauth_consumer_key in
        // the saved token.
        params.put("client_id", appId);
        params.put("redirect_uri", callBackUrl);
        params.put("response_type", "token");
        params.put("scope", "all");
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

            result = result.replaceFirst("#", "");
            final Uri uri = Uri.parse(result);
            final String accessToken = uri.getQueryParameter("access_token");
            if (!TextUtils.isEmpty(accessToken)) {
                // Saved token format: ACCESS&oauth_consumer_key=APPID&openid=OPENID. The openid is
                // appended only when the network callback returns it.
                final StringBuilder token = new StringBuilder(accessToken);
                token.append("&oauth_consumer_key=").append(appId).append("&openid=");
                NetworkService networkService = ServiceManager.getNetworkService();
                networkService.get(OPEN_ID_URL + accessToken, new NetworkService.ICallback() {
                    @Override
                    public void onResponse(int status, String responseString) {
                        if (status == 200 && !TextUtils.isEmpty(responseString)) {
                            try {
                                // This keeps the text from the first { to the last } and drops any
                                // wrapper around the JSON. A body without { makes substring throw,
                                // and the catch reports that as an authentication failure.
                                responseString = responseString.substring(responseString.indexOf("{"), responseString.lastIndexOf("}") + 1);
                                JSONObject object = new JSONObject(responseString);
                                String openId = object.getString("openid");
                                /**
                                 * 过期时间，单位为秒
                                 */
                                long expiresIn = Long.valueOf(uri.getQueryParameter("expires_in"));
                                token.append(openId);
                                // A missing or non-numeric expires_in throws here and is reported
                                // as a failure, so nothing is saved.
                                Preferences.getInstance().save("weibo_token_prefix" + QQSpace.this.type, token.toString(),
                                        System.currentTimeMillis() / 1000 + expiresIn);
                                listener.onAuthenticationSuccess(token.toString());
                            } catch (Exception e) {
                                LogUtil.e(e);
                                listener.onAuthenticationFailure("认证失败！");
                            }
                        }
                    }
                });
            }
        }
        // Always false, because any result arrives later through the listener from the network
        // callback.
        return false;
    }

    @Override
    public void share(final Message message, String accessToken, final WeiboShareListener listener) {
        final Handler handler = new Handler();
        final ShareBridge oauthBridge = new ShareBridge();
        // access_token is inserted unencoded, so a token in the saved combined form adds its own
        // oauth_consumer_key and openid pairs to this query.
        String format = "format=json&access_token=%s&title=%s&comment=%s&summary=%s&images=%s&url=%s&site=%s&fromurl=%s&nswb=%s";
        // Every encoded field must be non-null. URLEncoder.encode throws on null here, on the
        // caller's thread, before the worker starts, so no listener call happens.
        final String queryStr = String.format(format, accessToken, URLEncoder.encode(message.title),
                URLEncoder.encode(message.comment), URLEncoder.encode(message.summary), URLEncoder.encode(message.imageUrl),
                URLEncoder.encode(message.url), URLEncoder.encode(message.site),
                URLEncoder.encode(message.fromurl), URLEncoder.encode(message.nswb + ""));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = oauthBridge.httpPost(PUBLISH_STATUS_URL, queryStr);
                    JSONObject obj = getObject(result);
                    if (null == obj) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPostFailure("分享失败");
                            }
                        });
                    } else {
                        // optInt yields 0 when ret is absent, so only a parsed body with a nonzero
                        // ret is reported as a failure.
                        final int ret = obj.optInt("ret");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ret == 0) {
                                    listener.onPostSuccess("分享成功");
                                } else {
                                    listener.onPostFailure("分享失败");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPostFailure("分享失败");
                        }
                    });
                }
            }
        }).start();
    }
}
