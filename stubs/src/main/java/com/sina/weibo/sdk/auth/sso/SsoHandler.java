package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenlezo.android.framework.net.ServerSetting;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Stand-in for the Sina Weibo SDK's single sign-on (a sign-in service, not served). authorize
 * completes as a user who agrees would: the service's authorize page (reached through the app's
 * server setting, as every request of the app) issues a token in the fragment of its redirect to
 * the callback URL, and the listener gets the token's values on the main thread; a
 * WeiboException when no token comes.
 */
public class SsoHandler {

	private static final String AUTHORIZE_URL = "https://api.weibo.com/oauth2/authorize";

	private final WeiboAuth mAuth;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		mAuth = auth;
	}

	public void authorize(final WeiboAuthListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			Bundle values = new Bundle();
			try {
				HttpURLConnection conn = (HttpURLConnection) ServerSetting.openConnection(AUTHORIZE_URL + "?client_id="
						+ URLEncoder.encode(mAuth.getAppKey(), "UTF-8") + "&redirect_uri="
						+ URLEncoder.encode(mAuth.getRedirectUrl(), "UTF-8") + "&response_type=token");
				conn.setInstanceFollowRedirects(false);
				Uri answer = Uri.parse(conn.getHeaderField("Location").replaceFirst("#", "?"));
				for (String name : answer.getQueryParameterNames()) {
					values.putString(name, answer.getQueryParameter(name));
				}
			} catch (Exception e) {
				values.clear();
			}
			main.post(() -> {
				if (values.containsKey("access_token")) {
					listener.onComplete(values);
				} else {
					listener.onWeiboException(new WeiboException());
				}
			});
		}).start();
	}

	/** The sign-in is answered in authorize, so no activity result is awaited. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
