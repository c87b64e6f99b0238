/*
 * Runs AMap network location updates for an MLocationListener. startLocate registers a wrapping
 * AMapLocationListener from a new worker thread that runs its own Looper. stopLocate unregisters
 * that listener, destroys the manager and quits the Looper. Because startLocate and stopLocate
 * share the manager, listener and Looper fields, a later startLocate first removes the previous
 * listener and quits the previous Looper, and it rebuilds the manager if stopLocate cleared it.
 */
package com.fenlezo.android.framework.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.fenlezo.android.framework.util.LogUtil;

public class AMapLocate implements MLocate {
	public Context mContext;
	public LocationManagerProxy mAMapLocationManager;
	public AMapLocationListener mAMapLocationListener;
	public Handler mHandler;
	/**
	 * Set by the worker thread and read by callers of startLocate and stopLocate, which is why it
	 * is volatile.
	 */
	private volatile Looper mLooper;

	/**
	 * 实例化高德地图定位实例
	 */
	public AMapLocate(Context context) {
		mContext = context;
		mAMapLocationManager = LocationManagerProxy.getInstance(mContext);
		mAMapLocationManager.setGpsEnable(false);
	}

	/**
	 * The request uses provider "lbs" with zero minimum time and zero minimum distance. It is made
	 * from a thread that has prepared a Looper. An earlier listener is removed first, so only the
	 * newest listener receives updates.
	 */
	@Override
	public void startLocate(MLocationListener listener) {
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(mContext);
			mAMapLocationManager.setGpsEnable(false);
		}
		if (mAMapLocationListener != null) {
			mAMapLocationManager.removeUpdates(mAMapLocationListener);
		}
		if (mLooper != null) {
			mLooper.quit();
		}
		mAMapLocationListener = new LocationListener(listener);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Looper.prepare();
					mLooper = Looper.myLooper();
					mAMapLocationManager.requestLocationUpdates("lbs", 0, 0, mAMapLocationListener);
					Looper.loop();
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}).start();

	}

	@Override
	public void stopLocate() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(mAMapLocationListener);
			mAMapLocationManager.destory();
		}
		if (mLooper != null) {
			mLooper.quit();
			mLooper = null;
		}
		mAMapLocationManager = null;
	}

	/**
	 * 位置更新回调接口,AMapLocate和MLocate一致.
	 */
	private class LocationListener implements AMapLocationListener {

		private MLocationListener mListener;

		public LocationListener(MLocationListener listener) {
			mListener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		/**
		 * Only this overload forwards; the plain Location callbacks are empty. Before forwarding,
		 * it copies getCity() into the extras under "city". Nothing happens when the listener is
		 * null.
		 */
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (mListener != null) {
				LogUtil.d("this location is AMap");
				LogUtil.d("Amap location address is " + location.getExtras().getString("desc"));
				location.getExtras().putString("city", location.getCity());
				mListener.onLocationChanged(location);
			}
		}
	}
}
