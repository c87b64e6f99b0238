package com.fenlezo.android.framework.polling;

/**
 * 闹铃轮询：AlarmReceiver 按 config.xml 的 alarm-push push-polling 类名创建子类并调用 doPolling()。
 */
public abstract class AbstractPolling {

	protected abstract boolean checkAndInitialize();

	public abstract Object doPolling();

	public abstract Object getData(Object... args);
}
