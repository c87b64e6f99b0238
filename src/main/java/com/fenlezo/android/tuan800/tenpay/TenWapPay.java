/*
 * Connects the Pay2 payment flow to a web payment page. startPay parses the server's JSON payment
 * parameters, takes out the token and opens TenWapPayActivity with it, along with the deal and
 * order stored earlier. Call setEntity before startPay, or the deal and order extras are null.
 */
package com.fenlezo.android.tuan800.tenpay;

import android.app.Activity;
import android.content.Intent;

import com.fenlezo.android.framework.pay2.Order2;
import com.fenlezo.android.framework.pay2.Pay2;
import com.fenlezo.android.tuan800.beans.Deal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TenWapPay extends Pay2 {
    
    private Deal mDeal;
    private Order2 mOrder;
    
    public TenWapPay(Activity activity) {
        super(activity);
        mPayMethod = PAY_METHOD_TEN;
    }
    
    public void setEntity(Deal deal, Order2 order){
        mDeal = deal;
        mOrder = order;
    }

    @Override
    public void startPay(String payParam) {
        HashMap<String,String> payInfoMap = new HashMap<String,String>();
        parsePayInfo(payInfoMap, payParam);
        Intent intent = new Intent(mActivity, TenWapPayActivity.class);
        // Only token_id is passed on, and TenWapPayActivity appends this string straight after the
        // '?' of the gateway URL.
        intent.putExtra("order_params", "token_id="+payInfoMap.get("token_id"));
        intent.putExtra("deal", mDeal);
        intent.putExtra("order", mOrder);
        mActivity.startActivity(intent);
    }
    
    /**
     * Expects {"payment_info":{"token_id":..,"bargainor_id":..},"call_back_url":..}. A missing key
     * becomes an empty string through optString. Any parse error is printed and leaves the map as
     * it was.
     */
    private void parsePayInfo(Map<String,String> map, String payInfo){
        try {
            JSONObject obj = new JSONObject(payInfo);
            JSONObject payment = obj.optJSONObject("payment_info");
            if(map != null){
                map.put("token_id", payment.optString("token_id"));
                map.put("bargainor_id", payment.optString("bargainor_id"));
                map.put("call_back_url", obj.optString("call_back_url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
