/*
 * Handles login through the deal site's passport with Taobao as the partner, using type 7 for its
 * preference key. After the redirect reaches the ticket address, it saves the segment that follows
 * "ticket" in the path. The return value is true both when a ticket was saved and when an error
 * URL was reported to the listener; otherwise it is false.
 */
package com.fenlezo.android.framework.share;

import android.text.TextUtils;

import com.fenlezo.android.framework.store.beans.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 淘宝互联的登录功能类
 *
 */
public class TaobaoConnectPassport extends Weibo {

    public static final int WEIBO_TYPE = 7;

    public static final String AUTH_URL = "http://passport.dealsite.example/sso/partner_login/taobao?";

    public static final String PASSPORT_LOGIN_URL = "http://passport.dealsite.example/m/sessions/ticket";

    public TaobaoConnectPassport() {
        this.type = WEIBO_TYPE;
    }

    @Override
    public String getAuthUrl() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", appKey);
        params.put("return_to", callBackUrl);
        params.put("view", "wap");
        return AUTH_URL + ShareBridge.encodeUrl(params);
    }

    @Override
    public boolean authenticated(String result, WeiboAuthenticationListener listener) {
        if (result.startsWith(PASSPORT_LOGIN_URL)) {
            // ticket 是路径中 "ticket" 后面的一段
            String tick = null;
            String[] split = result.split("/");
            // The loop stops one short of the end so split[i + 1] stays in range. If "ticket" is
            // absent or is the final segment, tick stays null and nothing is saved.
            for (int i = 0, len = split.length; i + 1 < len; i++) {
                if ("ticket".equals(split[i])) {
                    tick = split[i + 1];
                    break;
                }
            }
            if (!TextUtils.isEmpty(tick)) {
                Preferences.getInstance().save("weibo_token_prefix" + type, tick);
                return true;
            }
        } else if (result.contains("error")) {
            listener.onAuthenticationFailure("登录失败");
            return true;
        }
        return false;
    }

    @Override
    public void share(Message message, String token, WeiboShareListener listener) {

    }
}
