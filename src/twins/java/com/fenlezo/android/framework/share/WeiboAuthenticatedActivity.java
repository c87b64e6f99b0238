/*
 * Hosts the login web page for a Weibo passed in the intent and finishes with RESULT_OK once the
 * platform accepts a callback URL. Each page start is handed to authenticated; a true result ends
 * the activity, and otherwise loading continues.
 */
package com.fenlezo.android.framework.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class WeiboAuthenticatedActivity extends Activity implements
		WeiboAuthenticationListener {
	protected Weibo mWeibo;
	protected WebView mWebView;
	private boolean isAuthed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before startAuthenticate, which needs mWeibo for the auth URL.
		initIntentExtra();
		startAuthenticate();
	}

	@Override
	public void finish() {
		// Any finish without a recognised callback, such as a back press, reports RESULT_CANCELED.
		setResult(isAuthed ? RESULT_OK : RESULT_CANCELED);
		super.finish();
	}

	private void initIntentExtra() {
		mWeibo = (Weibo) getIntent().getSerializableExtra(
				WeiboConstance.WEIBO_EXTRA);
		if (mWeibo == null)
			throw new IllegalArgumentException("the weibo extra must be exist");
	}

	public final void startAuthenticate() {
		initView();
		if (mWebView == null)
			throw new IllegalArgumentException(
					"the webview not initialize for auth");
		mWebView.setWebViewClient(new AuthWebViewClient());
		mWebView.loadUrl(mWeibo.getAuthUrl());
	}

	/**
	 * 处理认证的结果
	 */
	private void handleAuthResult() {
		if (isAuthed) {
			finish();
		}
	}

	/**
	 * 初始化网页，必须设置mWebView
	 */
	public abstract void initView();

	@Override
	public void onAuthenticationSuccess(String token) {
		// Guards against finishing twice when authenticated has already ended the activity.
		if (isFinishing())
			return;
		isAuthed = true;
		finish();
	}

	class AuthWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			isAuthed = mWeibo.authenticated(url,
					WeiboAuthenticatedActivity.this);
			handleAuthResult();
		}
	}

}
