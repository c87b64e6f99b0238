package com.fenlezo.android.wxapi;

import android.graphics.Bitmap;

import com.fenlezo.android.framework.Application;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The app's access to WeChat: creating the API handle, registering the app, and sharing a web
 * page to a chat or to the timeline.
 */
public class WXAgent {
	/** WeChat takes thumbnails of at most 32 KB, so they are scaled to this size. */
	private static final int THUMB_SIZE = 100;

	public static IWXAPI createWXAPI() {
		return WXAPIFactory.createWXAPI(Application.getInstance(), Constants.APP_ID);
	}

	public static void regToWx() {
		createWXAPI().registerApp(Constants.APP_ID);
	}

	/**
	 * @return false when WeChat did not take the message (not installed or too old)
	 */
	public static boolean sendMsgToWx(String title, Bitmap thumb, String description, String url,
			boolean toTimeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = title;
		message.description = description;
		if (thumb != null) {
			message.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		return createWXAPI().sendReq(req);
	}
}
