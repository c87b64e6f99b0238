/*
 * Shows the payment gateway in a web view and watches every loaded resource for the callback URL.
 * A successful result there opens the payment-success screen with the order and deal that
 * TenWapPay put in the intent. That screen's return is then reported to whoever started this one.
 */
package com.fenlezo.android.tuan800.tenpay;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.fenlezo.android.framework.pay2.Order2;
import com.fenlezo.android.tuan800.base.WebViewActivity;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.ui.OrderPaySuccessActivity;

public class TenWapPayActivity extends WebViewActivity {

    private String mUrl = "https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi?";
    private String mCallbackUrl = "http://m.shop.example/orders/alipay_callback_2";
    private String mPayParams;
    private Order2 mOrder;
    private Deal mDeal;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFromValue();
        // mPayParams is the token_id query built by TenWapPay, so the loaded address is the
        // gateway URL followed by that query.
        mWebView.loadUrl(mUrl+mPayParams);
    }

    private void getFromValue() {
        Intent data = getIntent();
        if (data != null) {
            mPayParams = data.getStringExtra("order_params");
            mOrder = (Order2)data.getSerializableExtra("order");
            mDeal = (Deal)data.getSerializableExtra("deal");
        }
    }

    @Override
    public void resourceLoad(WebView view, String url) {
        super.resourceLoad(view, url);
        if(url.contains(mCallbackUrl)){
            // indexOf > 0 needs pay_result=0 to appear after the first character of the URL. Any
            // other result leaves the page open.
            if (url.indexOf("pay_result=0") > 0) {
                OrderPaySuccessActivity.invoke(this, mOrder, mDeal, 9);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9 is the request code handed to OrderPaySuccessActivity.invoke above. Whatever result
        // code comes back, this screen reports RESULT_OK.
        if(requestCode == 9){
            setResult(RESULT_OK);
            finish();
        }
    }

}
