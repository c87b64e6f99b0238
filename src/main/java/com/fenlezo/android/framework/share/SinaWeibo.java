/*
 * Sina Weibo version of Weibo: it builds a browser authorization URL, delegates login to
 * SinaAuthActivity, and publishes a status through the Weibo HTTP API. authenticated copies
 * appKey, callBackUrl and spaceScope into the extras SinaAuthActivity reads and registers the
 * listener on that activity's static field. share posts on a background thread, chooses the
 * endpoint from the message, and returns the outcome to the listener through a Handler tied to the
 * calling thread.
 */
package com.fenlezo.android.framework.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.fenlezo.android.framework.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SinaWeibo extends Weibo {

    /**
     * The activity used to launch SinaAuthActivity.
     */
    private Activity mActivity;

    /** sina weibo's type */
    public static final int WEIBO_TYPE = 1;

    /** authentication  url */
    public static final String AUTH_URL = "https://api.weibo.com/oauth2/authorize?";

    /** publish status url without a picture */
    public static final String PUBLISH_STATUS_URL = "https://api.weibo.com/2/statuses/update.json";

    /** publish status url with a url picture */
    public static final String PUBLISH_STATUS_URL_PIC = "https://api.weibo.com/2/statuses/upload_url_text.json";

    /** publish status url with a file picture */
    public static final String PUBLISH_STATUS_URL_PIC_FILE = "https://api.weibo.com/2/statuses/upload.json";
    /** the key of get apikey */
    public final static String APP_KEY = "app_key";

    /** the key of get the address of redirection */
    public final static String APP_CALLBACK_URL = "app_callback_url";

    /** the key of get the scope of app */
    public final static String APP_SCOPE = "app_scope";

    /** <br>Description: constructor</br> */
    public SinaWeibo(Activity activity){
        // Type 1 is also the suffix of the Preferences key, so the token is stored as
        // "weibo_token_prefix1".
        type = WEIBO_TYPE;
        mActivity = activity;
    }

    @Override
    public String getAuthUrl() {
        // Uses the implicit token grant with a fixed scope, so spaceScope does not appear in this
        // URL.
        Map<String, String> map = new HashMap<String, String>();
        map.put("client_id", appKey);
        map.put("redirect_uri", callBackUrl);
        map.put("response_type", "token");
        map.put("display", "mobile");
        map.put("scope", "follow_app_official_microblog");// 加关注微博官方
        return AUTH_URL + ShareBridge.encodeUrl(map);
    }

    @Override
    public boolean authenticated(String url, final WeiboAuthenticationListener listener) {
        Intent intent = new Intent(mActivity, SinaAuthActivity.class);
        intent.putExtra(APP_KEY, appKey);
        intent.putExtra(APP_CALLBACK_URL, callBackUrl);
        intent.putExtra(APP_SCOPE, spaceScope);
        LogUtil.d("------sina share app------- appkey = " + appKey + ", callback = " + callBackUrl + ", scope = " + spaceScope);
        // Set before startActivity because SinaAuthActivity reads the static listener from its
        // callbacks.
        SinaAuthActivity.setListener(listener);
        mActivity.startActivity(intent);
        // Always false: the outcome is delivered later through the listener, not through this
        // return value.
        return false;
    }

    @Override
    public void share(final Message message, final String token, final WeiboShareListener listener) {
        // Created on the calling thread, so share must be called from a thread with a Looper; all
        // results are posted back to it.
        final Handler handler = new Handler();
        final ShareBridge oauthBridge = new ShareBridge();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("status", message.comment);
        // The same parameter map is sent to whichever of the three endpoints is chosen below.
        params.put("url", message.imageUrl);

        LogUtil.d("------sina share------ imageUrl = " + message.imageUrl);

        // The HTTP post runs off the calling thread; only the listener callbacks go back through
        // the handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String url = null;
                    String obj = null;
                    if (!TextUtils.isEmpty(message.filePath)) { // 本地路径上传图片
                        url = PUBLISH_STATUS_URL_PIC_FILE;
                        obj = oauthBridge.httpPost(url, params, message.filePath);
                    } else {
                        url = TextUtils.isEmpty(message.imageUrl) ? PUBLISH_STATUS_URL : PUBLISH_STATUS_URL_PIC;
                        obj = oauthBridge.httpPost(url, params);
                    }
                    // getObject yields null for an empty response or one that is not valid JSON,
                    // which is treated as a failure.
                    final JSONObject object = getObject(obj);
                    if (object == null) {
                        LogUtil.d("----sina share---- obj = null");
                        postFailure(handler, listener);
                        return;
                    }

                    // optString returns "" when the key is missing, so the equals and isEmpty
                    // checks below never see null.
                    final String errorCode = object.optString("error_code");
                    final String resultCode = object.optString("id", "");
                    LogUtil.d("-----sina share----- errorCode = " + errorCode + ", resultCode = " + resultCode
                                    + ", obj = " +obj);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Error code 20019 is checked first and reported with the
                            // duplicate-content message; otherwise a missing "id" means failure.
                            if (errorCode.equals("20019")) {
                                listener.onPostFailure("分享失败，内容重复");
                            } else if (TextUtils.isEmpty(resultCode)) {
                                listener.onPostFailure("分享失败");
                            } else {
                                listener.onPostSuccess("分享成功");
                            }
                        }
                    });

                } catch (Exception e) {
                    // Network or parse exceptions are printed and reported to the listener as a
                    // failure.
                    e.printStackTrace();
                    postFailure(handler, listener);
                }
            }
        }).start();
    }

}
