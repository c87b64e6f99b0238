/*
 * Small string helpers for emptiness checks, defaults, hex encoding and reading streams.
 */
package com.fenlezo.android.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtil {

	/**
	 * null 或空串。返回 Boolean：有调用方对结果调用 booleanValue()。
	 */
	public static Boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 空串，或 JSON 里的 null 读出的 "null"。
	 */
	public static boolean isNull(String str) {
		// isEmpty short-circuits on null before trim is reached, and the match ignores case and
		// surrounding spaces, so " NULL " counts.
		return isEmpty(str) || "null".equalsIgnoreCase(str.trim());
	}

	public static String getValueOrDefault(String value, String defaultValue) {
		return isEmpty(value) ? defaultValue : value;
	}

	public static String simpleFormat(String format, Object... args) {
		return String.format(format, args);
	}

	/**
	 * 字节转小写十六进制串。
	 */
	public static String fromBytes(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xf drops the sign extension of negative bytes, so the byte 0xAF gives
			// a, then f.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * 读完整个流（UTF-8）并关闭它。
	 */
	public static String getFromStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The buffer holds all the bytes before decoding, so a multibyte character split
			// across two reads is still decoded whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
