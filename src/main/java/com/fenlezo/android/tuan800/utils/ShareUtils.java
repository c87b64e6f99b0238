/*
 * Lists share targets, sends share intents and prepares the image to attach. getAppList asks the
 * PackageManager which activities accept an image ACTION_SEND and keeps those from a fixed package
 * list; share or shareText then sends to one of them directly. downloadImg fetches an image
 * through getImageStream, stores it as JPEG in a tuan800_share folder under the external cache
 * directory and returns the path for share; deleteShareFile empties that folder.
 */
package com.fenlezo.android.tuan800.utils;

import com.fenlezo.android.framework.net.ServerSetting;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.Utils;
import com.fenlezo.android.tuan800.beans.AppInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
	public static List<AppInfo> getAppList(Context con) {
		Intent shareInt = new Intent(Intent.ACTION_SEND);
		shareInt.setType("image/*");
		List<AppInfo> appInfoList = new ArrayList<AppInfo>();
		PackageManager packageManager = con.getPackageManager();
		List<ResolveInfo> appList = packageManager.queryIntentActivities(
				shareInt, 0);
		// A null or empty result becomes an empty list, so the loop does nothing and an empty list
		// is returned.
		if (appList == null || appList.size() <= 0) {
			appList = new ArrayList<ResolveInfo>();
		}
		for (ResolveInfo resolveInfo : appList) {
			AppInfo appInfo = new AppInfo();
			appInfo.packageName = resolveInfo.activityInfo.packageName;
			appInfo.activityName = resolveInfo.activityInfo.name;
			appInfo.icon = resolveInfo.loadIcon(packageManager);
			appInfo.label = resolveInfo.loadLabel(packageManager);
			// Only activities from these packages are offered; others are dropped even though they
			// accept the intent.
			if (appInfo.packageName.equals("com.android.mms")
					|| appInfo.packageName.equals("com.sina.mfweibo")
					|| appInfo.packageName.equals("com.sina.weibo")
					|| appInfo.packageName.equals("com.qzone")
					|| appInfo.packageName.equals("com.tencent.mm")
					|| appInfo.packageName.equals("com.tencent.WBlog")
					|| appInfo.packageName.equals("com.renren.mobile.android")
					|| appInfo.packageName.equals("com.lenovo.ideafriend")
					|| appInfo.packageName.equals("com.tencent.mobileqq")) {
				appInfoList.add(appInfo);
			}

		}

		return appInfoList;

	}

	public static void share(Context con, AppInfo appInfo, String title,
			String desc, String url, String imgAdd) {
		try {
			// A path under /storage/sdcard0 is rewritten before the file URI is built:
			// /storage/sdcard0/a.jpg becomes /sdcard/a.jpg.
			if (imgAdd.startsWith("/storage/sdcard0")) {
				imgAdd = imgAdd.replaceFirst("/storage/sdcard0", "/sdcard");
			}
			Intent shareInt = new Intent(Intent.ACTION_SEND);
			Uri uri = Uri.fromFile(new File(imgAdd));
			LogUtil.d("sdcard = " + imgAdd);
			shareInt.setType("image/*");
			shareInt.putExtra(Intent.EXTRA_SUBJECT, title);
			shareInt.putExtra(Intent.EXTRA_TEXT, desc + " " + url);
			shareInt.putExtra(Intent.EXTRA_STREAM, uri);
			shareInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Naming the class sends the intent straight to the chosen activity with no chooser;
			// NEW_TASK lets it start from a non-Activity Context, and any failure shows the toast.
			shareInt.setClassName(appInfo.packageName, appInfo.activityName);
			con.startActivity(shareInt);
		} catch (Exception e) {
			LogUtil.e(e);
			CommonUtils.showToastMessage(con, "分享失败");
		}

	}

	public static void shareText(Context con, AppInfo appInfo, String title,
			String desc, String url) {
		try {
			Intent share_intent = new Intent();
			share_intent.setAction(Intent.ACTION_SEND);
			share_intent.setType("text/plain");
			share_intent.putExtra(Intent.EXTRA_SUBJECT, title);
			share_intent.putExtra(Intent.EXTRA_TEXT, desc + " " + url);
			share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			share_intent.setClassName(appInfo.packageName, appInfo.activityName);
			con.startActivity(share_intent);
		} catch (Exception e) {
			LogUtil.e(e);
			CommonUtils.showToastMessage(con, "分享失败");
		}

	}

	public static String downloadImg(Context con, String str) {
		String img_add = "";
		try {
			// Cuts the last five characters and ensures a .jpg ending: "a.jpg.webp" becomes
			// "a.jpg", and "a.png.webp" becomes "a.png.jpg", which is also the URL then fetched.
			if (str.endsWith("webp")) {
				str = str.substring(0, str.length() - 5);
				if (!str.endsWith(".jpg"))
					str += ".jpg";
			}
			String[] strs = str.split("/");
			File f = Utils.getExternalCacheDir(con);
			File file = new File(f.getPath() + "/tuan800_share");
			if (!file.exists()) {
				file.mkdir();
			}
			// The file is named after the last URL segment, so URLs ending in the same segment
			// share one cached file, which is reused without downloading.
			File myCaptureFile = new File(file.getPath() + "/"
					+ strs[strs.length - 1]);
			if (!myCaptureFile.exists()) {
				InputStream is = getImageStream(str);
				Bitmap bit;
				try {
					bit = BitmapFactory
							.decodeStream(is);
				} finally {
					if (is != null) {
						is.close();
					}
				}
				if (bit != null) {
					img_add = saveFile(bit, myCaptureFile);
				}
			} else {
				img_add = myCaptureFile.getPath();
			}
		} catch (Exception e) {

		}

		// Any exception along the way leaves the empty result in place.
		return img_add;
	}

	public static InputStream getImageStream(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) ServerSetting.openConnection(path);
		// Only connecting is limited to five seconds; any status other than 200 gives null, and
		// the caller saves only a decoded bitmap.
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * Write bitmap to a file
	 */
	private static String saveFile(Bitmap bm, File myCaptureFile)
			throws IOException {

		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		try {
			// Always written as JPEG at quality 80; the stream closes even if compression throws.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}

		return myCaptureFile.getPath();

	}

	public static void deleteShareFile(Context con) {
		File f = Utils.getExternalCacheDir(con);
		File img_file = new File(f.getPath() + "/tuan800_share");
		LogUtil.d("img_add = " + img_file.getPath());
		if (img_file.exists()) {
			// Only direct children are deleted before the folder itself.
			File[] children = img_file.listFiles();
			if (children != null) {
				for (File child : children) {
					child.delete();
				}
			}
			img_file.delete();
			img_file.deleteOnExit();
		}
	}
}
