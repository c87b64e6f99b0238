/*
 * Hosts an embedded web page and intercepts its navigation. onCreate reads the URL, the deal
 * source and the push flag from the launching intent, then installs a WebViewClient. When
 * isFromZheData is set, that client applies download-link rules from a TaoBaoSite config;
 * otherwise it turns tuan800: links carrying JSON into screen launches. Other non-http schemes are
 * stopped and passed to notifyOtherSchema, and onPageFinished updates the forward and back
 * buttons. The back key always goes through back(), which first returns to HomeActivity when the
 * page came from a push.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.WebViewActivity;
import com.fenlezo.android.tuan800.beans.Site;
import com.fenlezo.android.tuan800.beans.TaoBaoSite;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.TaoBaoControlUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内嵌网页，处理 tuan800: 协议的页面跳转
 * 
 */
public class CustomWirelessWebViewActivity extends WebViewActivity {
	/**
	 * Values of the "tag" field in a tuan800: JSON payload, each mapped to a target screen in
	 * shouldOverrideUrlLoading.
	 */
	private static final int TAG_DEAL_DETAIL = 1;
	private static final int TAG_SITE_DEAL = 2;
	private static final int TAG_SIGN_IN = 3;

	protected Context mContext;
	private int mDealSrc;
	private boolean mIsPush;
	protected String mUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		if (this.getIntent() != null) {
			Intent intent = this.getIntent();
			mDealSrc = intent.getIntExtra("deal_src", AppConfig.DealSrc.SRC_DEFAULT);
			mIsPush = intent.getBooleanExtra("push_flag", false);
			mUrl = intent.getStringExtra("url");
			// A data URI overrides the extras: its url query parameter replaces the url extra, and
			// the page counts as pushed, so back() then goes to HomeActivity.
			if (intent.getData() != null) {
				Uri uri = intent.getData();
				mIsPush = true;
				mUrl = uri.getQueryParameter("url");
				mDealSrc = 4;
			}
		}
		setWebViewClient();
	}

	/**
	 * 添加个性化参数
	 */
	protected String addParams(String url) {
		if (!StringUtil.isEmpty(url)) {
			String tempUrl = "";
			if (url.indexOf("?") < 0) {
				tempUrl += url + "?";
			} else {
				tempUrl += url + "&";
			}
			tempUrl += "platform=android";
			tempUrl += "&app=tuan800";
			tempUrl += "&version=" + Application.getInstance().getVersionName();
			tempUrl += "&channelId=" + Config.PARTNER_ID;
			tempUrl += "&deviceId=" + DeviceInfo.getDeviceId();
			tempUrl += "&userId="
					+ (Session2.getLoginUser() == null ? "" : Session2
							.getLoginUser().getId());
			LogUtil.d("{CustomWirelessWebView}---> " + tempUrl);
			return tempUrl;
		}
		return url;
	}

	protected void setWebViewClient() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!StringUtil.isEmpty(url)) {
					TaoBaoSite mTaoBaoSite = null;
					// In this mode only an exact match of appDownloadUrl is handled: control 0
					// blocks it, 1 uses the default handling, and 2 stops loading and calls
					// checkException. Any other URL or control value falls through to the scheme
					// check below.
					if (isFromZheData) {
						mTaoBaoSite = TaoBaoControlUtil
								.getTaoBaoSite();
						LogUtil.d("--------------shouldOverrideUrlLoading----------------"
								+ url);
						if (mTaoBaoSite != null
								&& url.equals(mTaoBaoSite.appDownloadUrl)) {
							switch (mTaoBaoSite.downloadAppControl) {
							case 0:
								mWebView.stopLoading();
								return true;

							case 1:
								return super.shouldOverrideUrlLoading(view, url);

							case 2:
								mWebView.stopLoading();
								checkException();
								return false;
							}
						}
					} else {
						// The text after "tuan800:" must be a JSON object, e.g.
						// tuan800:{"tag":1,"tag_value":"123"} opens DealDetailActivity for deal
						// 123. Unparseable JSON or an unknown tag launches nothing.
						int startIndex = url.indexOf("tuan800:");
						if (startIndex == 0) {
							String json = url.substring(startIndex
									+ "tuan800:".length());
							JSONObject jsonObject = getObject(json);
							if (jsonObject != null) {
								Intent intent = new Intent();
								switch (jsonObject.optInt("tag")) {
								case TAG_DEAL_DETAIL:
									intent.setClass(mContext,
											DealDetailActivity.class);
									intent.putExtra("dealId",
											jsonObject.optString("tag_value"));
									intent.putExtra("deal_src", mDealSrc);
									startActivity(intent);
									break;
								case TAG_SITE_DEAL:
									Site site = new Site();
									site.mId = jsonObject.optString("tag_value");
									CategorySlideDrawerActivity.invoke(mContext,
											AppConfig.SITE_CATEGORY, site, true, mDealSrc);
									break;
								case TAG_SIGN_IN:
									intent.setClass(mContext,
											SignActivity.class);
									startActivity(intent);
									break;
								default:
									break;
								}
							}
						}
					}
					// http and https URLs go to the default handling. Every other scheme, tuan800:
					// included, is stopped and returns true, so the web view does not load it.
					if (url.startsWith("http")) {
						return super.shouldOverrideUrlLoading(view, url);
					} else {
						mWebView.stopLoading();
						if (isFromZheData) {
							try {
								// With local-app control on, notifyOtherSchema runs only when
								// appSchemes is non-empty and lacks the scheme before "://". A URL
								// without "://" makes substring throw, and the catch logs that
								// exception.
								if (mTaoBaoSite != null
										&& mTaoBaoSite.enableLocalAppControl) {
									if (!CommonUtils
											.isEmpty(mTaoBaoSite.appSchemes)
											&& !mTaoBaoSite.appSchemes
													.contains(url.substring(0,
															url.indexOf("://")))) {
										notifyOtherSchema(url);
									}
								} else {
									notifyOtherSchema(url);
								}
							} catch (Exception e) {
								LogUtil.e(e);
							}
						} else {
							notifyOtherSchema(url);
						}
						return true;
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mUrl = url;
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
				super.onPageFinished(view, url);
			}
		});
	}

	private JSONObject getObject(String jsonString) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException ex) {
			LogUtil.e(ex);
			jsonObject = null;
		}

		return jsonObject;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回和退出
		switch (keyCode) {
		// Back closes the activity through back() instead of stepping through the web view's
		// history.
		case KeyEvent.KEYCODE_BACK:
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void back() {
		if (mIsPush) {
			Intent intent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP reuses an existing HomeActivity in the task and removes the activities
			// above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}
		setResult(RESULT_OK);
		this.finish();
	}
}
