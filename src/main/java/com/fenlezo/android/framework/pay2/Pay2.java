/*
 * Base class for payment flows. pay sends the order number, user credentials, pay method and
 * client pay type to Config.PAY_URL asynchronously while a progress dialog is shown. On an HTTP
 * 200 reply it hands the raw body to the subclass's startPay. The mPaying flag allows one request
 * in flight per instance. The dialog field is shared by showProgressDialog and
 * closeProgressDialog.
 */
package com.fenlezo.android.framework.pay2;

import android.app.Activity;
import android.app.ProgressDialog;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.Utils;

import java.util.HashMap;
import java.util.Map;

public abstract class Pay2 {

    /**支付方式 */
    public static final int PAY_METHOD_ALI = 1;
    public static final int PAY_METHOD_UNION1 = 2;
    public static final int PAY_METHOD_UNION2 = 3;
    public static final int PAY_METHOD_TEN = 7;
    public static final int PAY_METHOD_WEIXIN = 10;

    /** 支付结果 */
    public static final int PAY_RESULT_START = 0;
    public static final int PAY_RESULT_SUC = 1;
    public static final int PAY_RESULT_FAILURE = 2;
    public static final int PAY_RESULT_CANCEL = 3;
    /**
     * 支付方式
     */
    protected int mPayMethod;
    protected Activity mActivity;
    private ProgressDialog mProgressDialog;
    /**
     * Set before the request and cleared in the callback for any response code. A pay call made
     * while it is set is ignored without notice.
     */
    private boolean mPaying = false;

    public Pay2(Activity activity){
        mActivity = activity;
    }

    public void pay(Order2 order){
        if(!mPaying) {
            mPaying = true;
            HttpRequester requester = new HttpRequester();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", defaultString(order.userId));
            params.put("access_token", defaultString(order.accessToken));
            params.put("order_no", defaultString(order.orderNo));
            // Nothing in this class assigns mPayMethod, so it stays 0 unless a subclass sets it.
            // Only PAY_METHOD_WEIXIN (10) adds the device IP as additional_info.
            params.put("pay_method", defaultString(String.valueOf(mPayMethod)));
            params.put("client_pay_type", defaultString(String.valueOf(order.clientPayType)));
            if (mPayMethod == PAY_METHOD_WEIXIN)
                params.put("additional_info", Utils.getIpAddress());
            outputUrl(Config.PAY_URL, params);
            requester.setParams(params);
            showProgressDialog();
            ServiceManager.getNetworkService().post(Config.PAY_URL, new NetworkService.ICallback() {

                @Override
                public void onResponse(int code, String response) {
                    LogUtil.d("pay order info = " + response);
                    // The flag and dialog are cleared before startPay runs. A non-200 code stops
                    // here without calling startPay.
                    mPaying = false;
                    closeProgressDialog();
                    if (200 == code) {
                        startPay(response);
                    }
                }
            }, new Object[]{requester});
        }
    }

    public abstract void startPay(String orderInfo);

    /**
     * Any exception from creating or showing the dialog is printed and ignored, so pay still sends
     * its request.
     */
    public void showProgressDialog(){
        try{
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage("正在获取支付所需信息...");
            mProgressDialog.show();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void closeProgressDialog(){
        try{
            if(mProgressDialog != null){
                mProgressDialog.dismiss();
                // Nulling the field makes repeated close calls no-ops.
                mProgressDialog = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected static void debug(String msg){
        LogUtil.d(msg);
    }

    private static String defaultString(String value){
        return value == null ? "" : value;
    }

    /**
     * Same "&key=value" format as Order2's, but written only to LogUtil.
     */
    private static void outputUrl(String baseUrl, Map<String, Object> params) {
        String url = baseUrl;
        for (String key : params.keySet()){
            // 令牌不写入日志
            Object value = "access_token".equals(key) ? "***" : params.get(key);
            url += "&" + key + "=" + value;
        }
        LogUtil.d("pay url = " + url);
    }
}
