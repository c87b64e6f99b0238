package com.fenlezo.android.framework.share;

import android.os.Handler;

import com.fenlezo.android.framework.util.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so it can travel as the "weibo_extra" intent extra.
 */
public abstract class Weibo implements Serializable {

    public static final long serialVersionUID = 1L;

    /**authentication weibo app's key*/
    public String appKey;

    /**authentication weibo app's id*/
    public String appId;

    /**the authentication of weibo's app's secret*/
    public String appSecret;

    /** the callback of app*/
    public String callBackUrl;

    /**  type of diffrent weibo's app*/
    public int type;

    /** the scope of diffrent weibo's  app*/
    public String spaceScope;

    public abstract String getAuthUrl();

    public abstract boolean authenticated(String url, WeiboAuthenticationListener listener);

    public abstract void share(Message message, String token, WeiboShareListener listener);

    /**
     * Reports a failed share to listener on the thread of handler, as the other share outcomes are.
     */
    protected static void postFailure(Handler handler, final WeiboShareListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPostFailure("分享失败");
            }
        });
    }

    /**
     * Returns null when StringUtil reports content empty or when parsing fails. Callers must check
     * for null.
     */
    public JSONObject getObject(String content) {
        JSONObject obj = null;
        if (!StringUtil.isEmpty(content)) {
            try {
                obj = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
}
