/*
 * Base for each platform, holding credentials and a type. It is serializable so the activities can
 * pass it as an intent extra, and getObject parses the replies.
 */
package com.fenlezo.android.framework.share;

import com.fenlezo.android.framework.util.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Weibo implements Serializable {
	public static final long serialVersionUID = 1L;
	/**
	 * Appended to WEIBO_TOKEN_PREFIX to form the preference key for this platform's token.
	 */
	public int type;
	public String appKey;
	public String appSecret;
	public String appId;
	public String callBackUrl;

	/**
	 * 获取Auth认证的Url
	 * 
	 * @return
	 */
	public abstract String getAuthUrl();

	/**
	 * 认证的回调，判断是否允许认证成功
	 * 
	 * @param url
	 * @param authListener
	 */
	public abstract boolean authenticated(final String url,
			final WeiboAuthenticationListener authListener);

	/**
	 * 发送微博消息
	 * 
	 * @param message
	 */
	public abstract void share(final Message message, final String token,
			final WeiboShareListener shareListener);

	/**
	 * Returns null on empty or malformed text, so callers need only a null check.
	 */
	public JSONObject getObject(String result) {
		if (StringUtil.isEmpty(result))
			return null;
		JSONObject obj;
		try {
			obj = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return obj;
	}

}
