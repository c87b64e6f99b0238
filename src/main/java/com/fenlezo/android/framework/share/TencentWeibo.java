/*
 * Tencent Weibo implementation of Weibo. authenticated reads the token from the OAuth2 callback
 * URL and saves it under a key built from the type. share posts that token with the message as a
 * form body on a background thread and reports the JSON result through a Handler.
 */
package com.fenlezo.android.framework.share;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.Utils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 腾讯微博
 */
public class TencentWeibo extends Weibo {
	/**
	 * Placeholders in order are token, comment, image URL and client IP. share URL-encodes the
	 * last three but inserts the token as is.
	 */
	private static final String QUERY_STRING = "format=json&access_token=%s&content=%s&pic_url=%s&clientip=%s";
	public static final String AUTH_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize?";
	public static final String PUBLISH_STATUS_URL = "https://open.t.qq.com/api/t/add_pic_url";
	public static final int WEIBO_TYPE = 2;

	public TencentWeibo() {
		super.type = WEIBO_TYPE;
	}

	public static String getQueryStr() {
		return QUERY_STRING + "&oauth_version=2.a&scope=xx";
	}

	@Override
	public String getAuthUrl() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_id", appKey);
		params.put("redirect_uri", callBackUrl);
		params.put("response_type", "token");
		params.put("wap", String.valueOf(2));
		String param = ShareBridge.encodeUrl(params);
		return AUTH_URL + param;
	}

	@Override
	public boolean authenticated(final String url,
			final WeiboAuthenticationListener authServer) {
		// URLs other than the callback return false, so ordinary pages of the login flow are not
		// treated as a result.
		if (url.startsWith(callBackUrl)) {
			if (url.contains("error")) {
				authServer.onAuthenticationFailure("认证失败！");
				return false;
			}
			// The token arrives in the fragment, which Uri does not parse as a query; for example
			// cb#access_token=a&expires_in=60 becomes cb?access_token=a&expires_in=60.
			String parameters = url.replaceFirst("#", "?");
			Uri uri = Uri.parse(parameters);
			String openId = uri.getQueryParameter("openid");
			String token = uri.getQueryParameter("access_token");
			if (!TextUtils.isEmpty(token)) {
				// The saved value carries extra parameters, so the token slot of the query string
				// yields access_token=a&oauth_consumer_key=...&openid=....
				token = token + "&oauth_consumer_key=" + appKey + "&openid="
						+ openId;
				// A missing or non-numeric expires_in skips saving but still returns true.
				try {
					Long expire_in = Long.valueOf(uri
							.getQueryParameter("expires_in"));
					Preferences.getInstance().save(
							WeiboConstance.WEIBO_TOKEN_PREFIX + type, token,
							(System.currentTimeMillis() / 1000) + expire_in);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void share(final Message message, final String token,
			final WeiboShareListener shareListener) {
		// The Handler is created on the calling thread, so listener callbacks run there; share
		// must be called from a thread with a Looper.
		final Handler handler = new Handler();
		final ShareBridge oauthBridge = new ShareBridge();
		final String queryStr = String.format(getQueryStr(), token,
				URLEncoder.encode(message.comment),
				URLEncoder.encode(message.imageUrl),
				URLEncoder.encode(Utils.getIpAddress()));
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String postResult = oauthBridge.httpPost(
							PUBLISH_STATUS_URL, queryStr);
					JSONObject obj = getObject(postResult);
					if (obj == null) {
						postFailure(handler, shareListener);
					} else {
						// Only ret 0 counts as success; an answer without ret is a failure.
						final int ret = obj.optInt("ret", -1);
						handler.post(new Runnable() {
							@Override
							public void run() {
								if ((ret == 0)) {
									shareListener.onPostSuccess("分享成功");
								} else {
									shareListener.onPostFailure("分享失败");
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					postFailure(handler, shareListener);
				}
			}
		}).start();
	}
}
