/*
 * Callbacks a Weibo uses to report the outcome of authentication.
 */
package com.fenlezo.android.framework.share;

public interface WeiboAuthenticationListener {
	void onAuthenticationSuccess(String token);
	void onAuthenticationFailure(String msg);
}
