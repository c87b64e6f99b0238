/*
 * Device and app environment helpers: local IP address, API level, storage directories and network
 * state.
 */
package com.fenlezo.android.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.fenlezo.android.framework.Application;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class Utils {

	/**
	 * 本机的第一个非回环 IPv4 地址；没有时返回空串。
	 */
	public static String getIpAddress() {
		try {
			// getNetworkInterfaces may return null, which Collections.list turns into an
			// exception; any exception ends in the empty string.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Returns the first match in enumeration order, so with several interfaces the
					// choice depends on the order the system reports them in.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return "";
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * 应用私有文件目录（下载的安装包存在这里）。
	 */
	public static String getAppFilesPath() {
		return Application.getInstance().getFilesDir().getAbsolutePath();
	}

	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		// External storage may be unavailable, in which case the internal cache directory is used.
		return dir != null ? dir : context.getCacheDir();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
