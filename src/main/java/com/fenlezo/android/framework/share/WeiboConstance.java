/*
 * Intent extra key, token preference key prefix and request code for authentication.
 */
package com.fenlezo.android.framework.share;

public class WeiboConstance {
	public WeiboConstance() {
	}

	public static final String WEIBO_EXTRA = "weibo_extra";

	public static final String WEIBO_TOKEN_PREFIX = "weibo_token_prefix";

	public static final int FLAG_OPEN_AUTH_REQUEST = 0x0;
}
