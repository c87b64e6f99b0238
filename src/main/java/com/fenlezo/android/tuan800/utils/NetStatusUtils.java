/*
 * Reads the active network from ConnectivityManager to tell whether the device is connected and
 * over which kind of link, and opens the system wireless settings. checkNetStatus takes a Context.
 * isNetAvailable and getNetType use the Application instance, so callers need no Context of their
 * own.
 */
package com.fenlezo.android.tuan800.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.fenlezo.android.framework.Application;

/**
 * 网络状态
 */
public class NetStatusUtils {

	/** getNetType 的取值 */
	public static final int NET_NONE = 0;
	public static final int NET_WIFI = 1;
	public static final int NET_MOBILE = 2;

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean checkNetStatus(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetAvailable() {
		return checkNetStatus(Application.getInstance());
	}

	public static int getNetType() {
		NetworkInfo info = getActiveNetwork(Application.getInstance());
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		// Any connected type other than Wi-Fi, such as mobile data or Ethernet, counts as
		// NET_MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
	}

	/**
	 * 打开系统的网络设置
	 */
	public static void setNetWork(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// NEW_TASK lets a non-Activity context, such as the Application, start the settings
		// screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
