/*
 * Shares to Qzone through the Tencent SDK. The constructor creates a Tencent instance from the
 * inherited appKey. authenticated hands login to TencentAuth with that instance. share builds a
 * share bundle and reports each SDK callback to the WeiboShareListener, with cancel treated as
 * failure.
 */
package com.fenlezo.android.framework.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class QQSpace extends Weibo {

	public static final String PUBLISH_STATUS_URL = "https://graph.qq.com/share/add_share";
	public static final int WEIBO_TYPE = 8;
	public static final String AUTH_URL = "https://openmobile.qq.com/oauth2.0/m_authorize?";
	private static final String OPEN_ID_URL = "https://graph.qq.com/oauth2.0/me?access_token=";
	private Activity mActivity;
	private Tencent mTencent;
	
	public QQSpace(Activity activity) {
		mActivity = activity;
		type = 8;
		mTencent = Tencent.createInstance(appKey, mActivity);
	}
	
	/**
	 * Builds a token-type authorization URL with scope "all" from the inherited appId and
	 * callBackUrl fields.
	 */
	@Override
	public String getAuthUrl() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_id", appId);
		params.put("redirect_uri", callBackUrl);
		params.put("response_type", "token");
		params.put("scope", "all");
		return AUTH_URL + ShareBridge.encodeUrl(params);
	}

	@Override
	public boolean authenticated(
			String callBackUrl, 
			final WeiboAuthenticationListener listener) {
		
		// Does not wait for the login: it always returns false, and the listener goes to
		// TencentAuth.
		TencentAuth.getTencentAuth(mActivity, listener, mTencent)
		.tencentAuth(appKey);
		return false;
	}

	@Override
	public void share(
			final Message message, 
			String accessToken, 
			final WeiboShareListener listener) {
		Bundle params = new Bundle();
		ArrayList<String> imgList = new ArrayList<String>();
		imgList.add(message.imageUrl);
		params.putInt("req_type", 1);
		params.putString("title", message.title);
		// The summary is filled from message.comment, not message.summary. The image goes in as a
		// one-element list even when imageUrl is null.
		params.putString("summary", message.comment);//摘要分享
		params.putString("targetUrl", message.url);        
		params.putStringArrayList("imageUrl", imgList);
		IUiListener iUiListener = new IUiListener() {
			@Override
			public void onError(UiError uiError) {
				listener.onPostFailure("分享失败"+uiError.errorMessage);

			}

			@Override
			public void onComplete(JSONObject jsonObject) {
				
				listener.onPostSuccess("分享成功");

			}

			@Override
			public void onCancel() {
				listener.onPostFailure("分享失败");

			}
		};
		mTencent.shareToQzone(mActivity, params, iUiListener);

	}
	
}
