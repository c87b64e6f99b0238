/*
 * Sina Weibo authorization screen that loads the authorization URL in a WebView with JavaScript
 * enabled. The URL and callback come from ShareHelper's OAuth parameters. share posts content
 * taken from the launching intent's extras through the same helper, and ShareCallback receives the
 * outcome. showShareResult turns the result code into a user message. The title bar's back button
 * closes the screen.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session;
import com.fenlezo.android.tuan800.base.BaseActivity;
import com.fenlezo.android.tuan800.share.ShareHelper;
import com.fenlezo.android.tuan800.util.DisplayUtil;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;

import java.util.HashMap;

/*
 * 新浪微博授权
 */
public class OAuthActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private BaseCustomTitleView titleView;
	private String url;
	ProgressDialog progressDialog;
	ShareHelper authHelper;
	String callback;
	private HashMap params;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layer_halve_oauth);

		titleView = (BaseCustomTitleView) findViewById(R.id.v_oauth_title_id);
		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("Loading...");

		titleView.setTitle("新浪微博授权");
		titleView.setOnBackClickListener(this);
		//分享帮助类实例
		authHelper = new ShareHelper(this);
		
		// 加载参数
		loadParams();
		
		// 显示页面布局
		setupWebView();
	}
	
	/**
	 * 加载传入参数 包含 url callback
	 */
	private void loadParams(){
		params = this.authHelper.getOAuthParams();
		url = (String) params
				.get("url");

		callback = (String) params
				.get("callback");
		
	}
	
	/**
	 * 网页加载
	 */
	private void setupWebView(){
		webView = (WebView) findViewById(R.id.web_oauth);

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new OAuthWebViewClient(this));
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 分享
	 * @param shouldShare
	 */
	final void share(boolean shouldShare){
		if(shouldShare){
			Intent intent = getIntent();
			authHelper.share(
					intent.getStringExtra("content"),
					intent.getStringExtra("url"), 
					intent.getStringExtra("imgUrl"), 
					intent.getIntExtra("shareType",0),
					new ShareCallback(this));
			
		}
	}
	
	
	/**
	 * the share result will be here.
	 * @param resultCode
	 * @param replay
	 */
	final void showShareResult(int resultCode,String replay){
		// Codes not matched below keep this failure message.
		String msg = "分享失败!";
		if(-2==resultCode){
			msg = "网络不给力，连接超时";
		}
		if(0==resultCode){
			// On success with a logged-in session, the reply text is submitted and the method
			// returns without a message; only a user who is not logged in sees the success text.
			if(Session.isLoggedIn()){
				new com.fenlezo.android.tuan800.ui.model.ShareReplyModel().submit(replay, new String[0]);
				return;
			}else{
				msg = "分享成功!";
			}
		}
			
		if(-3==resultCode){
			msg = "请设置正确的手机系统时间的年份，否则服务器无回应";
		}
		//用户分享过于频繁
		if(2==resultCode){
			msg = "发送内容过于频繁";
		}
		
		//用户分享相同内容
		if(1==resultCode){
			msg = "不能连续分享相同内容";
		}
		
		// For example, code 2 shows "发送内容过于频繁", while an unmatched code such as 5 shows the
		// default failure message.
		DisplayUtil.showMessage(this, msg);
	}
	
}
