/*
 * Implements one Weibo share target. getAuthUrl builds the implicit-grant authorize address, and
 * authenticated takes the access token out of the redirect URL it is given and stores it with its
 * expiry. share posts a signed feed entry on a background thread and reports back through a
 * Handler. The app key, secret, callback URL and type come from the Weibo base class.
 */
package com.fenlezo.android.framework.share;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.MD5Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人人网的授权、分享功能类
 */
public class RenRenWeibo extends Weibo {

    /**
     * Stored in type and appended to the preference key, so each share target keeps its own token.
     */
    public static final int WEIBO_TYPE = 4;

    public static final String AUTH_URL = "https://graph.renren.com/oauth/authorize?";

    public static final String PUBLISH_STATUS_URL = "http://api.renren.com/restserver.do";

    public RenRenWeibo() {
        this.type = WEIBO_TYPE;
    }

    @Override
    public String getAuthUrl() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", appKey);
        params.put("redirect_uri", callBackUrl);
        // A token response type makes the token arrive in the redirect's fragment, which
        // authenticated then reads.
        params.put("response_type", "token");
        params.put("display", "touch");
        params.put("scope", "publish_feed status_update");
        return AUTH_URL + ShareBridge.encodeUrl(params);
    }

    /**
     * Builds the request signature. Parameter names are sorted, each pair is written as name=value
     * with no separator, the app secret is appended, and the MD5 of the result is returned. For
     * {b=2, a=1} and secret S the digest input is a=1b=2S.
     */
    public String getSig(Map<String, String> params) {
        Set<String> sets = params.keySet();
        int len = sets.size();
        String[] arr_param = sets.toArray(new String[len]);
        Arrays.sort(arr_param);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arr_param.length; i++) {
            sb.append(arr_param[i] + "=" + params.get(arr_param[i]));
        }
        sb.append(appSecret);
        return MD5Util.getMD5(sb.toString());
    }

    @Override
    public boolean authenticated(String result, final WeiboAuthenticationListener listener) {
        // Only redirects to the callback address count; any other URL returns false without
        // calling the listener.
        if (result.startsWith(callBackUrl)) {
            /**
             * Fragment中分享完成后会回掉这个方法, 如果不判断错误回像一位成功一样处理
             */
            if (result.contains("error")) {
                listener.onAuthenticationFailure("认证失败！");
                return false;
            }
            // The token follows #; turning the first # into ? lets Uri read it as query
            // parameters, so cb#access_token=T&expires_in=3600 yields T and 3600.
            result = result.replaceFirst("#", "?");
            Uri uri = Uri.parse(result);
            String accessToken = uri.getQueryParameter("access_token");
            if (!TextUtils.isEmpty(accessToken)) {
                try {
                    // The expiry is stored as an absolute epoch second, now/1000 plus expires_in.
                    // A missing or non-numeric expires_in skips the save, yet the method still
                    // returns true.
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
        final Map<String, String> params = new HashMap<String, String>();
        params.put("method", "feed.publishFeed");
        params.put("v", "1.0");
        params.put("name", "[手机特卖]");
        params.put("description", message.comment);
        params.put("access_token", accessToken);
        params.put("format", "JSON");
        params.put("image", message.imageUrl);
        params.put("message", "分享宝贝");
        // The signature covers every other parameter, so it is computed after all of them are put
        // and before sig itself is added.
        String sig = getSig(params);
        params.put("sig", sig);
        // Created on the calling thread, so that thread needs a Looper; all listener callbacks are
        // posted back to it.
        final Handler handler = new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = openUrl(params);
                    final JSONObject obj = getObject(result);
                    // A null parsed object from the base class counts as failure.
                    if (null == obj) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPostFailure("分享失败");
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int postId = obj.getInt("post_id");
                                    // Only a positive post_id counts as success; zero, a negative
                                    // value or a missing field is a failure.
                                    if (postId > 0) {
                                        listener.onPostSuccess("分享成功");
                                    } else {
                                        listener.onPostFailure("分享失败");
                                    }
                                } catch (JSONException e) {
                                    listener.onPostFailure("分享失败");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception, including the RuntimeException from openUrl, is logged and
                    // reported as failure on the handler's thread.
                    LogUtil.e(e);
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

    /**
     * Posts form-encoded params to the REST endpoint and returns the body as text. It reads the
     * error stream when the status is not 200, so error JSON still reaches the caller. Every
     * failure becomes a RuntimeException, and the finally block disconnects the connection.
     */
    private String openUrl(Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            String urlString = PUBLISH_STATUS_URL;
            conn = (HttpURLConnection) new URL(urlString).openConnection();
            String userAgent = System.getProperties().getProperty("http.agent");
            conn.setRequestProperty("User-Agent", userAgent + " Renren_Android_SDK_v2.0");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(ShareBridge.encodeUrl(params).getBytes("UTF-8"));
            } finally {
                os.close();
            }
            int responseCode = conn.getResponseCode();
            InputStream is;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
            } else {
                is = conn.getErrorStream();
            }
            String response = readStream(is);
            return response;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Concatenates the lines without their line breaks, decodes with the platform default charset,
     * and closes the stream afterwards.
     */
    private String readStream(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
        try {
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line);
            }
        } finally {
            in.close();
        }
        return sb.toString();
    }
}
