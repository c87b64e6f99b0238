/*
 * Shares a Message to QQ by copying its fields into a Bundle and handing it to Tencent.shareToQQ,
 * then reports the outcome to a WeiboShareListener. Authentication is passed to TencentAuth with
 * the field Tencent instance and appKey. No URL-based auth flow is offered here.
 */
package com.fenlezo.android.framework.share;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Shares to QQ through the Tencent SDK under type code 11.
 */
public class QQApp extends Weibo{
	private Activity mActivity;
	private Tencent mTencent;
	public static final int WEIBO_TYPE = 11;
	
	public QQApp(Activity activity) {
		mActivity = activity;
		// Built with the application context; in this class it is used only by authenticated.
		mTencent = Tencent.createInstance(appKey, mActivity.getApplicationContext());
	}

	@Override
	public String getAuthUrl() {
		// Returns null because authentication goes through TencentAuth, not an auth URL.
		return null;
	}

	@Override
	public boolean authenticated(
			String callBackUrl, 
			WeiboAuthenticationListener listener) {
		
		TencentAuth.getTencentAuth(mActivity, listener, mTencent)
		.tencentAuth(appKey);
		
		// Always returns false; the outcome is left to TencentAuth and the listener.
		return false;
	}

	@Override
	public void share(
			Message message, 
			String accessToken, 
			final WeiboShareListener listener) {
		Bundle params = new Bundle();
		params.putString("title", message.title);
		params.putString("summary", message.summary);
		params.putString("targetUrl", message.url);
		params.putString("imageUrl", message.imageUrl);
		// The message's fromType is sent as the app name shown with the share.
		params.putString("appName", message.fromType);
		doShareToQQ(params, listener);
	}

	private void doShareToQQ(Bundle params, final WeiboShareListener listener) {
		// Creates a new Tencent instance bound to the activity, not the field created with the
		// application context.
		Tencent mTencent = Tencent.createInstance(appKey, mActivity);
		mTencent.shareToQQ(mActivity, params, new IUiListener() {
			@Override
			public void onCancel() {
				Toast.makeText(mActivity, "onCancel", Toast.LENGTH_LONG).show();
				// A cancel reaches the listener as a failure, with the same text that onError uses
				// as its prefix.
				listener.onPostFailure("分享失败");
			}
			
			@Override
			public void onComplete(JSONObject arg0) {
				listener.onPostSuccess("分享成功");
			}

			protected void doComplete(JSONObject values) {
				Toast.makeText(mActivity, "shareToQQ:onComplete", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(UiError arg0) {
				Toast.makeText(mActivity, "onError code:" + arg0.errorCode + ", msg:"
						+ arg0.errorMessage + ", detail:" + arg0.errorDetail, Toast.LENGTH_LONG).show();
				// The toast shows the code, message and detail, but the listener gets only the
				// message.
				listener.onPostFailure("分享失败" + arg0.errorMessage);
			}
		});
	}

}
