package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Sina Weibo SDK (a sign-in service, not served): what a sign-in is for, the
 * app's key and the callback URL the service's authorize page hands the token to.
 */
public class WeiboAuth {

	private final String mAppKey;
	private final String mRedirectUrl;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		mAppKey = appKey;
		mRedirectUrl = redirectUrl;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public String getRedirectUrl() {
		return mRedirectUrl;
	}
}
