/*
 * A single-method callback that a LoginObserver runs when it notifies.
 */
package com.fenlezo.android.framework.auth;

/**
 * 登录成功后要执行的操作。
 */
public interface LoginExecutor {
	public void update();
}
