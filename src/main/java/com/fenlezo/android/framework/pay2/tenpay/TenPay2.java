/*
 * Starts a Tenpay payment and turns its asynchronous reply into a generic result message. startPay
 * pulls token_id and bargainor_id out of the server's payment_info JSON and hands them to
 * TenpayServiceHelper along with the internal mHandler. That handler later receives a JSON string,
 * maps its statusCode to a PAY_RESULT_* code and forwards it to the Handler given by setHandler,
 * so setHandler must be called before the reply arrives.
 */
package com.fenlezo.android.framework.pay2.tenpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tenpay.android.service.TenpayServiceHelper;
import com.fenlezo.android.framework.pay2.Pay2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TenPay2 extends Pay2 {
	
	public static final int MSG_PAY_RESULT = 100;
	/**
	 * Receiver of the mapped result; while it is null, results are discarded.
	 */
	private Handler mCallback;
	
	public TenPay2(Activity activity) {
		super(activity);
		mPayMethod = PAY_METHOD_TEN;
	}
	
	/**
	 * 设定支付完成界面的Handler，
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		mCallback = handler;
	}
	
	/**
	 * 判断手Q支付服务是否安装
	 * @param context
	 * @return true时表示安装了
	 */
	public static boolean isTenPayServiceInstalled(Context context) {
		TenpayServiceHelper tenpayHelper = new TenpayServiceHelper(context);
		return tenpayHelper.isTenpayServiceInstalled();
	}
	
	/**
	 * 安装手Q支付服务
	 * @param context
	 */
	public static void installTenPayService(Context context) {
		TenpayServiceHelper   tenpayHelper = new TenpayServiceHelper(context);
		tenpayHelper.installTenpayService();
	}

	@Override
	public void startPay(String info) {	
		HashMap<String,String>  payParam = new HashMap<String,String>();
		parsePayInfo(payParam, info);
	

		TenpayServiceHelper   tenpayHelper = new TenpayServiceHelper(mActivity);
		tenpayHelper.pay(payParam, mHandler, MSG_PAY_RESULT);
		
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs TenPay2. Example: the reply {"statusCode":0,"info":"ok"} becomes
	 * what=PAY_RESULT_SUC with obj "ok"; a missing statusCode defaults to -1 and is reported as
	 * failure.
	 */
	private Handler  mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if ( msg.what == MSG_PAY_RESULT ){
				try {
					String ret = (String ) msg.obj;
					JSONObject obj = new JSONObject(ret);
					int statusCode = obj.optInt("statusCode", -1);
					String info = obj.optString("info");							
					Message result = new Message();														
					if ( statusCode == 0 ){															
						result.what = PAY_RESULT_SUC;							
						
					}else
						if ( statusCode == 66200003){							
						result.what = PAY_RESULT_CANCEL;							
						
					}else{
						result.what = PAY_RESULT_FAILURE;						
					}
					result.obj = info;
					if ( mCallback != null ){
						mCallback.sendMessage(result);
					}
				} catch (Exception e) {				
					e.printStackTrace();
				}
			}
		}
	};
	
	
	
	
	/**
	 * Fills only token_id and bargainor_id; a parse error is printed and the map keeps whatever
	 * was put so far, and startPay still calls pay with it.
	 */
	private void parsePayInfo(Map<String,String> map, String info) {
		
		try {
			JSONObject obj = new JSONObject(info);
			JSONObject paymentObj = obj.optJSONObject("payment_info");
			if ( map != null) {
				map.put("token_id", paymentObj.optString("token_id"));
				map.put("bargainor_id", paymentObj.optString("bargainor_id"));
				
			} 			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
