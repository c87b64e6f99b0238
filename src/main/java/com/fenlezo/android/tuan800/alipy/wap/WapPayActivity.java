/*
 * Opens the Alipay WAP gateway in a web view with the signed parameters from WapPay. When a loaded
 * URL hits the shop callback with result=success, it opens the success screen and finishes once
 * that screen returns.
 */
package com.fenlezo.android.tuan800.alipy.wap;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.fenlezo.android.framework.pay2.Order2;
import com.fenlezo.android.tuan800.base.WebViewActivity;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.ui.OrderPaySuccessActivity;

public class WapPayActivity extends WebViewActivity{
	private String mPayParams;
	
	private String mUrl="http://wappaygw.alipay.com/service/rest.htm?";
	private String mCallbackUrl="http://m.shop.example/orders/alipay_callback_2";
	private Order2 mOrder;
	private Deal mDeal;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFromValue();
		// The parameters form the query string after the '?' in mUrl.
		mWebView.loadUrl(mUrl+mPayParams);
	}
	
	private void getFromValue(){
		Intent intent=getIntent();
		if(intent!=null){
			Bundle bundle=intent.getExtras();
			mPayParams=intent.getStringExtra("order_params");
			mOrder=(Order2) bundle.getSerializable("order");
			mDeal=(Deal) bundle.getSerializable("deal");
		}
	}
	
	@Override
	public void resourceLoad(WebView view, String url) {
		super.resourceLoad(view, url);
		// Only the shop callback URL is checked; indexOf returns -1 when the text is absent, so ">
		// 0" requires result=success.
		if(url.contains(mCallbackUrl)){
			if(url.indexOf("result=success")>0){
				// Request code 9 here is what onActivityResult checks.
				OrderPaySuccessActivity.invoke(this, mOrder, mDeal, 9);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		if(requestCode==9){
			// Any result from request 9 reports RESULT_OK to WapPay's caller.
			setResult(RESULT_OK);
			finish();
		}
	}

}
