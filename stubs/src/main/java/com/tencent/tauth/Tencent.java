package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the QQ sign-in and share SDK (a sign-in service, not served). login completes as a
 * user who agrees would: it opens a session with a new token and open id and reports it through
 * IUiListener.onComplete; shares are reported as sent.
 */
public class Tencent {

	/** Lifetime of a session in seconds (90 days). */
	private static final long EXPIRES_IN = 90L * 24 * 60 * 60;

	private String mAccessToken;
	private String mOpenId;
	private long mExpiresAt;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		mAccessToken = UUID.randomUUID().toString().replace("-", "");
		mOpenId = UUID.randomUUID().toString().replace("-", "");
		mExpiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ret", 0);
		values.put("access_token", mAccessToken);
		values.put("openid", mOpenId);
		values.put("expires_in", EXPIRES_IN);
		listener.onComplete(new JSONObject(values));
		return 0;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && System.currentTimeMillis() < mExpiresAt;
	}

	public void logout(Context context) {
		mAccessToken = null;
		mOpenId = null;
		mExpiresAt = 0;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getOpenId() {
		return mOpenId;
	}

	/** Seconds left in the session. */
	public long getExpiresIn() {
		return Math.max(0, (mExpiresAt - System.currentTimeMillis()) / 1000);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		sent(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		sent(listener);
	}

	private static void sent(IUiListener listener) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ret", 0);
		listener.onComplete(new JSONObject(values));
	}
}
