/*
 * Reads device identifiers through the running Application, so both methods need
 * Application.onCreate to have run. getDeviceId turns a missing ANDROID_ID into an empty string.
 * getMacAddress logs any failure, such as a missing Wi-Fi service or permission, and returns null.
 */
package com.fenlezo.android.framework.base;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.util.LogUtil;

/**
 * 设备标识：设备 id（ANDROID_ID，取不到时为空串）与 Wi-Fi MAC（取不到时为 null）。
 */
public class DeviceInfo {

	public static String getDeviceId() {
		String id = Settings.Secure.getString(Application.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getMacAddress() {
		try {
			WifiManager wm = (WifiManager) Application.getInstance().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			return wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}
}
