package com.unionpay.UPPayAssist;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the UnionPay payment plugin (a pay service, not served). The plugin is present; a
 * pay is answered unpaid ("cancel") through the result broadcast "com.unionpay.uppay.payResult"
 * (extra "PayResult") to the calling app. Only a test's own call to setPaid(true) makes it answer
 * "success".
 */
public class UPPayAssist {

	private static boolean sPaid;

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/** Returns 0: the plugin took the order (-1 would mean no plugin). */
	public static int startPay(final Activity activity, String spId, String sysProvider, String order) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent("com.unionpay.uppay.payResult");
				intent.setPackage(activity.getPackageName());
				intent.putExtra("PayResult", sPaid ? "success" : "cancel");
				activity.sendBroadcast(intent);
			}
		});
		return 0;
	}

	/** The plugin's test mode answers the same way. */
	public static int test(Activity activity, String spId, String sysProvider, String order) {
		return startPay(activity, spId, sysProvider, order);
	}

	/** The stand-in plugin is always present, so there is nothing to install. */
	public static void installUPPayPlugin(Activity activity) {
	}
}
