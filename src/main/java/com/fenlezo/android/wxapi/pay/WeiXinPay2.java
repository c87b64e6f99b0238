/*
 * Starts a WeChat payment from a JSON order string returned by the server. startPay parses the
 * string into a PayReq and sends it through the WeChat API client. Failures are reported at once
 * to the Handler set through setHandler. A successful send only opens WeChat; the final outcome
 * comes back later through WXPayEntryActivity's broadcast on PAY_RESULT_BROADCAST.
 */
package com.fenlezo.android.wxapi.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.fenlezo.android.framework.pay2.Pay2;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.wxapi.Constants;
import com.fenlezo.android.wxapi.WXAgent;

import java.util.List;

import org.json.JSONObject;

public class WeiXinPay2 extends Pay2 {

    /**
     * Action and extra key shared with WXPayEntryActivity, which fills them in when WeChat reports
     * a result.
     */
    public static final String PAY_RESULT_BROADCAST = "com.tencent.mm.payResult.action";
    public static final String KEY_PAY_RESULT = "WXPayResult";

    private IWXAPI mApi;
    private Handler mHandler;

    public WeiXinPay2(Activity activity) {
        // initial the relation info
        super(activity);
        mPayMethod = PAY_METHOD_WEIXIN;
        mApi = WXAgent.createWXAPI();
    }

    /**
     * Scans every installed package for WeChat's package name, ignoring case; returns false when
     * no package matches.
     */
    public static boolean isInstalled(Context context) {
        boolean isInstall = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pInfo = pm.getInstalledPackages(0);
        for (int i = 0; i < pInfo.size(); i++) {
            PackageInfo pI = pInfo.get(i);
            if (pI.packageName.equalsIgnoreCase("com.tencent.mm")) {
                isInstall = true;
                break;
            }

        }
        return isInstall;
    }

    // Minimum WeChat API level that supports payment
    public static boolean isSupport() {
        return WXAgent.createWXAPI().getWXAppSupportAPI() >= 0x22000001;
    }

    /**
     * Must be called before startPay, because both failure paths post to this handler.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void startPay(String payInfo) {
        Message msg = new Message();
        // The message starts as a failure and is sent only if no request goes out, so the success
        // path posts nothing here.
        msg.what = PAY_RESULT_FAILURE;
        try {
            PayReq payReq = parserPayInfo(payInfo, msg);
            if (payReq != null) {
                mApi.sendReq(payReq);
            } else {
                // The request was not built because "successful" was not "1"; msg.obj already
                // holds the server's error_msg.
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Invalid JSON or a missing payment_info object lands here, with the exception text as
            // the error.
            msg.obj = e.getMessage();
            mHandler.sendMessage(msg);
        }
    }

    private PayReq parserPayInfo(String payInfo, Message msg) throws Exception {
        LogUtil.d("{WeiXin Pay}--> payInfo = " + payInfo);
        JSONObject object = new JSONObject(payInfo);
        PayReq req = null;
        // The order is accepted only when "successful" equals "1", ignoring case. Any other value,
        // including a missing field, returns null.
        if ("1".equalsIgnoreCase(object.optString("successful"))) {
            JSONObject paymentInfo = object.getJSONObject("payment_info");
            req = new PayReq();
            req.appId = Constants.APP_ID;
            // Payment fields are read with optString, so a missing key becomes an empty string
            // instead of throwing.
            req.partnerId = paymentInfo.optString("partnerid");
            req.prepayId = paymentInfo.optString("prepayid");
            req.nonceStr = paymentInfo.optString("noncestr");
            req.timeStamp = paymentInfo.optString("timestamp");
            req.packageValue = paymentInfo.optString("package");
            req.sign = paymentInfo.optString("sign");
            req.extData = "tuan800";
        } else {
            msg.obj = object.optString("error_msg");
        }
        return req;
    }

}
