package com.tenpay.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * Stand-in for the Tenpay payment service (a pay service, not served). The service is present; a
 * pay is answered unpaid, as cancelled (statusCode 66200003), on the caller's Handler with the
 * given what and a JSON string. Only a test's own call to setPaid(true) makes it answer paid
 * (statusCode 0).
 */
public class TenpayServiceHelper {

	private static boolean sPaid;

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public TenpayServiceHelper(Context context) {
	}

	public boolean isTenpayServiceInstalled() {
		return true;
	}

	/** The stand-in service is always present, so there is nothing to install. */
	public void installTenpayService() {
	}

	public void pay(Map<String, String> params, Handler handler, int what) {
		String result = sPaid ? "{\"statusCode\":0,\"info\":\"支付成功\"}"
				: "{\"statusCode\":66200003,\"info\":\"用户取消支付\"}";
		Message.obtain(handler, what, result).sendToTarget();
	}
}
