/*
 * Callbacks through which a share reports success or failure text.
 */
package com.fenlezo.android.framework.share;

public interface WeiboShareListener {
	void onPostSuccess(String msg);

	void onPostFailure(String msg);
}
