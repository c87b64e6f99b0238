package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

/**
 * Stand-in for the Sina Weibo SDK's single sign-on (a sign-in service, not served). authorize
 * completes as a user who agrees would: it hands the listener a new token, valid for 90 days.
 */
public class SsoHandler {

	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(90L * 24 * 60 * 60));
		listener.onComplete(values);
	}

	/** The sign-in is answered in authorize, so no activity result is awaited. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
