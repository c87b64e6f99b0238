package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Alipay secure-pay client's service (a pay service, not served), bound with the
 * action "com.alipay.android.app.IAlixPay". Pay answers unpaid: resultStatus 6001 (cancelled),
 * in the "resultStatus={..};memo={..};result={..}" form the app reads. It shows no screens, so it
 * never calls the registered callback. Only a test's own call to setPaid(true) makes it answer
 * paid (resultStatus 9000, the order in result with success="true"); it holds no signing key, so
 * the app's signature check of a paid answer stays in force and refuses it.
 */
public class AlixPayService extends Service {

	private static boolean sPaid;

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IAlixPay.Stub() {
			@Override
			public String Pay(String orderInfo) {
				if (!sPaid) {
					return "resultStatus={6001};memo={用户中途取消};result={}";
				}
				String content = orderInfo.replaceAll("&sign(_type)?=\"[^\"]*\"", "") + "&success=\"true\"";
				return "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"\"}";
			}

			@Override
			public void registerCallback(IRemoteServiceCallback callback) {
			}

			@Override
			public void unregisterCallback(IRemoteServiceCallback callback) {
			}
		};
	}
}
