package com.fenlezo.android.tuan800.push;

import com.fenlezo.android.framework.rpush.AbstractPushHandler;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.parser.PushParser;

/**
 * XMPP 推送的处理：config.xml 的 data-xmpp 以 class 指定，PushService 把每条聊天消息交给它。
 * 消息与轮询的推送同为 {"topics":[...]}，按 PushPolling 的方式弹出通知。
 */
public class XmppPushHandler extends AbstractPushHandler {

	@Override
	public void handleMsg(String msg) {
		try {
			new PushPolling().sendToNotification(PushParser.parserPushMessage(msg));
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/** config.xml 给出了注册地址，推送服务随应用启动。 */
	@Override
	public boolean launchService() {
		return true;
	}
}
