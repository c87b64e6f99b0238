/*
 * Converts dp to pixels by delegating to CommonUtils.dip2px.
 */
package com.fenlezo.android.tuan800.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtil {

	public static int dip2px(Context context, int dpValue) {
		return CommonUtils.dip2px(context, dpValue);
	}
}
