package com.fenlezo.android.tuan800.oauthv2;

import android.app.Activity;

import java.lang.ref.WeakReference;

import com.fenlezo.android.framework.share.AuthenticateFactory;
import com.fenlezo.android.framework.share.Weibo;
import com.fenlezo.android.framework.share.WeiboConstance;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.StringUtil;

/**
 * The share targets with the app's keys set, and the tokens their sign-ins stored. Types: 1 Sina
 * Weibo, 2 Tencent Weibo, 4 Renren, 8 Qzone.
 */
public class ShareWeibo {
	/** The app's registered keys are not part of the sources; these stand in for them. */
	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String APP_SECRET = "YOUR_WEIBO_APP_SECRET";
	private static final String CALLBACK_URL = "http://m.deals.example/oauth/callback";
	/** The screen the sign-ins start from, kept for the calls that pass none. */
	private static WeakReference<Activity> sActivity;

	private static Weibo create(Activity activity, int type) {
		if (activity != null) {
			sActivity = new WeakReference<Activity>(activity);
		}
		Weibo weibo = AuthenticateFactory.createAuthenticator(sActivity != null ? sActivity.get() : null, type);
		weibo.appId = APP_KEY;
		weibo.appKey = APP_KEY;
		weibo.appSecret = APP_SECRET;
		weibo.callBackUrl = CALLBACK_URL;
		weibo.spaceScope = "all";
		return weibo;
	}

	public static Weibo getSinaWeibo(Activity activity) {
		return create(activity, 1);
	}

	public static Weibo getSinaWeibo() {
		return create(null, 1);
	}

	public static Weibo getTencentWeibo(Activity activity) {
		return create(activity, 2);
	}

	public static Weibo getTencentWeibo() {
		return create(null, 2);
	}

	public static Weibo getRenn(Activity activity) {
		return create(activity, 4);
	}

	public static Weibo getQQSpace() {
		return create(null, 8);
	}

	/** The stored token of a target, empty when it has not been signed in to. */
	public static String getToken(int type) {
		return Preferences.getInstance().get(WeiboConstance.WEIBO_TOKEN_PREFIX + type);
	}

	/** Whether the user has signed in to the target, so that posts need no new sign-in. */
	public static boolean isDelegation(int type) {
		return !StringUtil.isEmpty(getToken(type));
	}
}
