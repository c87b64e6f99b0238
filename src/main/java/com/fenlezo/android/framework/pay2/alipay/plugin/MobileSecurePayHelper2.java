/*
 * Checks whether the Alipay secure-pay package is installed. It also installs the plugin by
 * copying the bundled asset into the cache directory and opening it with an ACTION_VIEW intent.
 */
package com.fenlezo.android.framework.pay2.alipay.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.file.FileHelper;
import com.fenlezo.android.framework.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 支付宝安全支付插件：是否已安装，以及安装 assets 里随附的插件包（Config.ALIPAY_PLUGIN_NAME）。
 */
public class MobileSecurePayHelper2 {
	static final String PLUGIN_PACKAGE = "com.alipay.android.app";

	public static boolean isMobile_spExist(Activity activity) {
		try {
			// Throws NameNotFoundException when the package is absent, which maps to false.
			activity.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void alipayInstall(Activity activity) {
		File apk = new File(activity.getCacheDir(), Config.ALIPAY_PLUGIN_NAME);
		try {
			InputStream in = activity.getAssets().open(Config.ALIPAY_PLUGIN_NAME);
			OutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			// Readable by all users, so the installer, which runs as another app, can open a file
			// in this app's cache.
			apk.setReadable(true, false);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), FileHelper.getMIMEType(apk.getName()));
			activity.startActivity(intent);
		} catch (Exception e) {
			// Any failure, such as a missing asset or no activity for the intent, ends in this
			// toast instead of an install screen.
			LogUtil.e(e);
			Toast.makeText(activity, "请先安装支付宝安全支付服务", Toast.LENGTH_LONG).show();
		}
	}
}
