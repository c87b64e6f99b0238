/*
 * Hashes with MessageDigest and hex-encodes the result through StringUtil, so a 16-byte digest
 * becomes 32 characters; null input ends in the empty string.
 */
package com.fenlezo.android.framework.util;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * UTF-8 字节的 MD5，小写十六进制；失败时返回空串。
	 */
	public static String getMD5(String data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return StringUtil.fromBytes(digest.digest(data.getBytes("UTF-8")));
		} catch (Exception e) {
			LogUtil.e(e);
			return "";
		}
	}
}
