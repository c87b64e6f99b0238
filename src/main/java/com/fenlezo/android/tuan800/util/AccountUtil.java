/*
 * Clears session state around login. beforeLogin empties the shared HTTP client's cookie store, so
 * a new login starts without old session cookies. clearAccount turns off auto-login in the user
 * table and clears web cookies through SettingsActivity.
 */
package com.fenlezo.android.tuan800.util;

import android.app.Activity;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.store.beans.UserTable;
import com.fenlezo.android.tuan800.ui.SettingsActivity;

/**
 * 账号前后处理：登录前清掉旧会话的 cookie（同 Session.autoLogin 登录前的做法），
 * 退出时关掉自动登录并清掉网页 cookie（同设置页的退出登录）。
 */
public class AccountUtil {

	public static void beforeLogin(Activity activity) {
		ServiceManager.getNetworkService().getHttpClient().getCookieStore().clear();
	}

	public static void clearAccount(Activity activity) {
		UserTable.getInstance().updateAutoLogin(false);
		SettingsActivity.clearCookies(activity);
	}
}
