/*
 * A registry of LoginExecutor callbacks, with a method that runs all of them.
 */
package com.fenlezo.android.framework.auth;

/**
 * 登录观察者：登录成功后通知登记的 LoginExecutor。
 */
public interface LoginObserver {
	public void addExecutors(LoginExecutor executor);

	public void removeAll();

	public void notifyExecutors();
}
