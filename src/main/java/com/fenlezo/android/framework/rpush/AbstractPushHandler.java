package com.fenlezo.android.framework.rpush;

public abstract class AbstractPushHandler {

	/**
	 * 处理接收到的消息
	 * @param msg
	 */
	public abstract void handleMsg(String msg);
	/**
	 * 是否需要开启推送服务
	 * @return
	 */
	public abstract boolean launchService();

}
