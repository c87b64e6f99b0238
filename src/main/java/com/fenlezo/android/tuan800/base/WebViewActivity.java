/*
 * Activity hosting a WebView with back, forward, refresh and stop controls and a JavaScript
 * bridge. onCreate wires the views, configures settings and installs clients. Non-http URLs go to
 * other apps through an intent, a finished page updates the navigation arrows, and load progress
 * swaps refresh for stop and drives the horizontal bar. Page script calls callHandler, which
 * reflectively runs a public method named in the subclass's InvokeLocal annotation; that method
 * can answer through callJsMethod. resourceLoad and loadChange are empty hooks called on each
 * resource load and each progress change.
 */
package com.fenlezo.android.tuan800.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.annotations.InvokeLocal;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class WebViewActivity extends BaseContainerActivity implements
		View.OnClickListener {
	protected WebView mWebView;

	protected ProgressBar mProgressBar;
	protected ProgressBar mHorLoadingBar;

	protected ImageView mBackward;
	protected ImageView mForward;
	protected ImageView mRefresh;
	protected ImageView mStop;

	protected TextView mRightBtn;
	protected TextView mWhiteBtn;

	protected ViewFlipper mFlipper;

	protected boolean isFromZheData = false;//是否是折扣信息成进入

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_web_view);

		if (getIntent() != null) {
			// Defaults to false when the extra is absent.
			isFromZheData = getIntent().getBooleanExtra("isfromzhe", false);
		}

		mWebView = (WebView) findViewById(R.id.webview);
		mProgressBar = (ProgressBar) findViewById(R.id.img_webview_loading);
		mHorLoadingBar = (ProgressBar) findViewById(R.id.pro_h_loading);

		mForward = (ImageView) findViewById(R.id.img_webview_forward);
		mBackward = (ImageView) findViewById(R.id.img_webview_backward);
		mRefresh = (ImageView) findViewById(R.id.img_webview_refresh);
		mStop = (ImageView) findViewById(R.id.img_webview_stop);

		mRightBtn = (TextView) findViewById(R.id.tv_right_btn);
		mWhiteBtn = (TextView) findViewById(R.id.tv_white_bg_btn);

		mFlipper = (ViewFlipper) findViewById(R.id.vf_flipper);

		mForward.setOnClickListener(this);
		mBackward.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
		mStop.setOnClickListener(this);


		// Starts the page at 70 percent scale.
		mWebView.setInitialScale(70);
		mWebView.setVerticalScrollBarEnabled(false);
		// The bridge is registered only on API 17 and above, where only @JavascriptInterface
		// methods are exposed to script; on older devices callHandler cannot be reached from
		// JavaScript.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(this, "WebViewJavascriptBridge");
		}
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true);//页面是否可以缩放，默认false
		webSettings.setJavaScriptEnabled(true);//页面是否可以执行Javascript，默认false
		webSettings.setDomStorageEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);



		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isProcessing = false;
				// "http" also matches "https"; for these the default client returns false and the
				// WebView loads the page itself. Any other scheme is handed to notifyOtherSchema,
				// and returning true keeps the WebView from loading it.
				if (url.startsWith("http")) {
					isProcessing = super.shouldOverrideUrlLoading(view, url);
				} else {
					isProcessing = true;
					notifyOtherSchema(url);
					mWebView.stopLoading();//停止第三方schema加载
				}

				return isProcessing;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after each page finishes, so the arrows track the current history state.
				if (mWebView.canGoForward()) {
					mForward.setVisibility(View.VISIBLE);
				} else {
					mForward.setVisibility(View.GONE);
				}

				if (mWebView.canGoBack()) {
					mBackward.setVisibility(View.VISIBLE);
				} else {
					mBackward.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				resourceLoad(view, url);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides and refresh replaces stop; at 40, for example, stop shows
				// and the bar is set to 40.
				if (newProgress == 100) {
					mHorLoadingBar.setVisibility(View.GONE);
					mRefresh.setVisibility(View.VISIBLE);
					mStop.setVisibility(View.GONE);
				} else {
					mRefresh.setVisibility(View.GONE);
					mStop.setVisibility(View.VISIBLE);
					mHorLoadingBar.setVisibility(View.VISIBLE);
					mHorLoadingBar.setProgress(newProgress);
				}

				loadChange();
			}
		});

		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype, long contentLength) {
				// Downloads are not handled in the app; the URL is passed to whichever activity
				// can view it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

	}

	/**
	 * 通知app打开其他app的客户端
	 * */
	protected void notifyOtherSchema(String url) {
		try {
			// The intent carries no action, only data, so Android resolves the target activity
			// from the URL's scheme.
			Intent intent = new Intent();
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) { // 防止其它android应用并没有注册能够接收此schema的activity而产生崩溃
			LogUtil.e(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_webview_backward:
			// Back and forward are guarded by history checks, so taps with no history do nothing.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
			break;
		case R.id.img_webview_forward:
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
			break;
		case R.id.img_webview_stop:
			mWebView.stopLoading();
			break;
		case R.id.img_webview_refresh:
			mWebView.reload();
			break;	
		}
	}

	/**
	 * 调用页面注解 InvokeLocal 中声明的本地方法
	 * 
	 * @param invokeMethod
	 *            本地方法名
	 * @param param
	 *            参数
	 * @param callbackMethod
	 *            回调函数名
	 */

	@JavascriptInterface
	public void callHandler(final String invokeMethod, final String param,
							final String callbackMethod) {
		Toast.makeText(WebViewActivity.this, "callHandler " + invokeMethod,
				Toast.LENGTH_SHORT).show();
		// getClass returns the concrete subclass, so both the annotation and the target method are
		// looked up there; without the annotation nothing runs.
		InvokeLocal invokeAnnotation = this.getClass().getAnnotation(InvokeLocal.class);
		if (invokeAnnotation != null) {
			// Names are split on commas without trimming, so with "fun1, fun2" a call for "fun2"
			// is ignored because the list holds " fun2".
			List<String> methods =  Arrays.asList(invokeAnnotation.method().split(","));
			if (methods.contains(invokeMethod)) {
				try {
					// getMethod finds only public methods, including inherited ones, that take
					// (String, String). Lookup and invocation failures are logged and swallowed.
					Method method = this.getClass().getMethod(invokeMethod, new Class[]{String.class, String.class});
					method.invoke(this, param, callbackMethod);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}
	}


	protected void callJsMethod(String method, String param) {
		// Method "cb" with param "it's" yields javascript:cb('it\'s'); a param that
		// StringUtil.isEmpty accepts yields javascript:cb().
		final StringBuilder load = new StringBuilder();
		load.append("javascript:").append(method);
		if(StringUtil.isEmpty(param)) {
			load.append("()");
		} else {
			// 转义参数，避免破坏单引号字符串
			String escaped = param.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
			load.append("('").append(escaped).append("')");
		}
		// Bridge calls arrive off the UI thread, but loadUrl must run on it, so the load is
		// posted.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(load.toString());
			}
		});
	}

	/**
	 * Hook called by the WebViewClient for every resource the page loads.
	 */
	protected void resourceLoad(WebView view, String url) {
	}

	protected void checkException() {
	}

	/**
	 * Hook called after each progress update, once the bar and buttons have been updated.
	 */
	protected void loadChange() {
	}
}
