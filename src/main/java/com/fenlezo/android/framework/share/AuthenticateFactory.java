/*
 * Maps a numeric type code to a new Weibo subclass instance, passing the activity only to the
 * constructors that take one. Codes 5, 6 and any other unlisted value throw
 * IllegalArgumentException. Codes 4 and 8 match RenRenWeibo.WEIBO_TYPE and QQSpace.WEIBO_TYPE.
 */
package com.fenlezo.android.framework.share;

import android.app.Activity;

public class AuthenticateFactory {
	public static Weibo createAuthenticator(Activity mActivity, int type) {
		Weibo token = null;
		switch (type) {
		case 1:
			token = new SinaWeibo(mActivity);			
			break;
		case 2:
			token = new TencentWeibo();
			break;
		case 3:
			token = new KaixinWeibo();
			break;
		case 4:
			token = new RenRenWeibo(mActivity);
			break;
		case 8:
			token = new QQSpace(mActivity);
			break;
		case 11:
			token = new QQApp(mActivity);
			break;
		case 7:
			token = new TaobaoConnectPassport();
			break;
		case 9:
			token = new QQConnectPassport();
			break;
		case 10:
			token = new SinaWeiBoConnectPassport();
			break;
		default:
			throw new IllegalArgumentException("the weibo type unsupport");
		}
		return token;
	}
}
