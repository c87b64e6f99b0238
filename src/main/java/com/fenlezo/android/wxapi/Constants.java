/*
 * Holds the WeChat app id and key shared by the WeChat integration classes.
 */
package com.fenlezo.android.wxapi;

/**
 * WXConstants
 *
 */
public class Constants {

	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static final String APP_KEY = "YOUR_WX_APP_KEY";
}
