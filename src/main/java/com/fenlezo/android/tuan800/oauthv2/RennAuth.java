/*
 * Starts a Renren sign-in from a given screen and reports the outcome with a toast. The stored
 * Activity is both the source of the sign-in and the Context for the message.
 */
package com.fenlezo.android.tuan800.oauthv2;

import android.app.Activity;

import com.fenlezo.android.framework.share.WeiboAuthenticationListener;
import com.fenlezo.android.tuan800.utils.CommonUtils;

/**
 * Renren sign-in from a screen; the token it gets is stored for later shares.
 */
public class RennAuth {
	private Activity mActivity;

	private RennAuth(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Returns a new instance on every call, each bound to the activity it was given.
	 */
	public static RennAuth getRennAuth(Activity activity) {
		return new RennAuth(activity);
	}

	public void renrenAuth() {
		// Both callbacks only show a toast on the stored activity; the message they receive is
		// ignored.
		ShareWeibo.getRenn(mActivity).authenticated("", new WeiboAuthenticationListener() {
			@Override
			public void onAuthenticationSuccess(String message) {
				CommonUtils.showToastMessage(mActivity, "人人网授权成功");
			}

			@Override
			public void onAuthenticationFailure(String message) {
				CommonUtils.showToastMessage(mActivity, "人人网授权失败");
			}
		});
	}
}
