package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Alipay secure-pay client's callback interface (a pay service, not served): the
 * service asks the app to start one of the service's screens.
 */
public interface IRemoteServiceCallback extends IInterface {

	void startActivity(String packageName, String className, int callingPid, Bundle bundle)
			throws RemoteException;

	abstract class Stub extends Binder implements IRemoteServiceCallback {

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
