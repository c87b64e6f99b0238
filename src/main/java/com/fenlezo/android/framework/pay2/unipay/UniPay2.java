/*
 * Starts a UnionPay payment through the UPPayAssist plugin and offers to install the plugin when
 * it is missing. startPay parses the server's JSON into an OrderHolder, returns quietly if no
 * order was found, then calls the live or the test entry point depending on setTest. A return of
 * -1 opens a confirm dialog from showAlert whose positive button installs the plugin.
 */
package com.fenlezo.android.framework.pay2.unipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenlezo.android.framework.pay2.Pay2;
import com.unionpay.UPPayAssist.UPPayAssist;

import org.json.JSONObject;

/**
 * 银联支付
 */
public class UniPay2 extends Pay2 {
	private boolean isTest = false;	
	public static final String PAY_RESULT_BROADCAST = "com.unionpay.uppay.payResult";
	public static final String KEY_PAY_RESULT = "PayResult";
	
	/**
	 * Carries the three values parseResult reads from payment_info; all stay null unless
	 * successful equals 1.
	 */
	private class OrderHolder{
		String spId;
		String sysProvider;
		String order;
	}
	
	public UniPay2(Activity activity){
		super(activity);		
		mPayMethod=PAY_METHOD_UNION2;
	}
	
	public void setTest(boolean test) {
		isTest = test;
	}


	@Override
	public void startPay(String info) {
		
		OrderHolder orderHolder = parseResult(info);
		// Order is null when successful is not 1, payment_info is absent or the JSON cannot be
		// parsed; a missing xmlData instead yields an empty string, which is passed to the plugin.
		if (orderHolder.order == null) {
			return;
		}
		int ret = -1;
		if ( !isTest ) {
			ret = UPPayAssist.startPay(mActivity, orderHolder.spId, orderHolder.sysProvider, orderHolder.order);
		}
		else {
			ret = UPPayAssist.test(mActivity, orderHolder.spId, orderHolder.sysProvider, orderHolder.order);
		}		
		
		// Only the positive button carries clickedOk, so installation starts on confirm and cancel
		// just dismisses the dialog.
		if (ret == -1) {
			DialogInterface.OnClickListener clickedOk = new DialogInterface.OnClickListener() {						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog instanceof AlertDialog) {
						UPPayAssist.installUPPayPlugin(mActivity);
					}
				}
			};
			showAlert(mActivity, 
					"提示", 
					"您还没有安装银联安全支付控件，您是否需要安装？", 
					clickedOk);
		}
	}
	
	private OrderHolder parseResult(String info){
		OrderHolder holder = new OrderHolder(); 
		try{
			JSONObject paymentChooseJsn = new JSONObject(info);
			int success = paymentChooseJsn.optInt("successful");
			if (success==1){
				JSONObject payment_info = paymentChooseJsn.getJSONObject("payment_info");
				holder.order = payment_info.optString("xmlData");
				holder.spId = payment_info.optString("sp_id");
				holder.sysProvider = payment_info.optString("sys_provider");
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		return holder;
	}
	
	/**
	 * show dialog
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @param l
	 * 
	 * @return the alert dialog
	 */
	public static AlertDialog showAlert(Context context, String title,
			String msg, DialogInterface.OnClickListener l) {
		// Returns null without showing anything while the activity is finishing, because a dialog
		// cannot be attached to a window that is going away.
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return null;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton("确定", l);
		builder.setNegativeButton("取消", null);
		
		AlertDialog dialog = builder.create();
		dialog.show();				
		return dialog;	
	}
}
