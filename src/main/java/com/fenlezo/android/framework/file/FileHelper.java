/*
 * Maps a file path's extension to a MIME type, ignoring case.
 */
package com.fenlezo.android.framework.file;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class FileHelper {

	/**
	 * 按扩展名给出文件的 MIME 类型（安装包为 application/vnd.android.package-archive）。
	 */
	public static String getMIMEType(String path) {
		// Without a dot, lastIndexOf gives -1 and the whole path is used. "App.APK" becomes "apk".
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		if ("apk".equals(ext)) {
			return "application/vnd.android.package-archive";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type != null ? type : "*/*";
	}
}
