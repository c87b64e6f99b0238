package com.fenlezo.android.framework.pay2.alipay.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.fenlezo.android.framework.util.LogUtil;

public class MobileSecurePayer2 {

	static protected String TAG = "MobileSecurePayer";
	protected Integer lock = 0;
	protected IAlixPay mAlixPay = null;
	protected boolean mbPaying = false;
	protected Activity mActivity = null;

	protected ServiceConnection mAlixPayConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (lock) {
				mAlixPay = IAlixPay.Stub.asInterface(service);
				lock.notify();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mAlixPay = null;
		}
	};

	/**
	 * @param strOrderInfo the info of the order
	 * @param callback the callback of the alipay result
	 * @param myWhat the what value of the result message
	 * @param activity the calling activity
	 * @return true if the pay was started, false if a pay is already running or the pay service could not be bound
	 */
	public boolean pay(final String strOrderInfo, final Handler callback, final int myWhat, Activity activity) {
		if (mbPaying)
			return false;
		mbPaying = true;
		mActivity = activity;
		/**
		 * open the IAlixPay by getService .
		 */
		if (mAlixPay == null) {
			if (!mActivity.bindService(new Intent(IAlixPay.class.getName()).setPackage("com.alipay.android.app"),
					mAlixPayConnection, Context.BIND_AUTO_CREATE)) {
				mbPaying = false;
				return false;
			}
		}

		

		/**
		 * call the pay method in work thread
		 */
		new Thread(new Runnable() {
			public void run() {
				try {
					synchronized (lock) {
						if (mAlixPay == null)
							lock.wait();
					}

					mAlixPay.registerCallback(mCallback);
					String strRet = mAlixPay.Pay(strOrderInfo);

					mAlixPay.unregisterCallback(mCallback);
					mActivity.unbindService(mAlixPayConnection);
					mAlixPay = null;

					mbPaying = false;
					Message msg = new Message();
					msg.what = myWhat;
					msg.obj=strRet;
					callback.sendMessage(msg);
				} catch (Exception e) {
					LogUtil.e(e);
					try {
						mActivity.unbindService(mAlixPayConnection);
					} catch (Exception ex) {
						LogUtil.e(ex);
					}
					mAlixPay = null;
					mbPaying = false;
					Message msg = new Message();
					msg.what = myWhat;
					msg.obj = e.toString();
					callback.sendMessage(msg);
				}

			}
		}).start();
		
		return true;
	}

	/**
	 * the back call when the pay done.
	 */
	public IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
		public void startActivity(String packageName, String className,
				int iCallingPid, Bundle bundle) throws RemoteException {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			if (bundle == null)
				bundle = new Bundle();
			try {
				bundle.putInt("CallingPid", iCallingPid);
				intent.putExtras(bundle);
			} catch (Exception e) {
				LogUtil.e(e);
			}
			intent.setClassName(packageName, className);
			mActivity.startActivity(intent);
		}
	};
}
