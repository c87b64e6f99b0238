/*
 * Keeps the running Application as a process-wide static, captures its display metrics and runs
 * Config.init when the process is created. getInstance and displayMetrics stay null until onCreate
 * has run. The version getters read this package's PackageInfo and fall back to an empty name or
 * code 0 when the lookup fails.
 */
package com.fenlezo.android.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

import com.fenlezo.android.framework.util.LogUtil;

/**
 * 框架的 Application：保存运行中的实例，启动时读取配置（Config.init）。
 */
public class Application extends android.app.Application {
	private static Application mInstance;

	public static DisplayMetrics displayMetrics;

	/** 当前前台的 Activity */
	public Context currentContext;

	public static Application getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is published before Config.init, so init and anything it calls can already
		// reach getInstance().
		mInstance = this;
		displayMetrics = getResources().getDisplayMetrics();
		Config.init();
	}

	public String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}

	public int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	private PackageInfo getPackageInfo() {
		try {
			// Flag 0 asks only for the basic package info. Any failure is logged and turned into
			// null, which the two getters replace with their fallbacks.
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}
}
