/*
 * Thin wrappers over android.util.Log under Config.LOG_TAG. String.valueOf keeps a null message
 * from reaching Log as null by logging "null" instead.
 */
package com.fenlezo.android.framework.util;

import android.util.Log;

import com.fenlezo.android.framework.Config;

/**
 * 日志工具：调试信息在 Config.LOG_CLOSED 为 false 时输出，错误总是输出。
 */
public class LogUtil {

	public static void d(String msg) {
		if (!Config.LOG_CLOSED) {
			Log.d(Config.LOG_TAG, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (!Config.LOG_CLOSED) {
			Log.i(Config.LOG_TAG, String.valueOf(msg));
		}
	}

	public static void e(Throwable e) {
		// Uses the throwable's toString as the message.
		e(e, String.valueOf(e));
	}

	public static void e(Throwable e, String msg) {
		Log.e(Config.LOG_TAG, msg, e);
	}
}
