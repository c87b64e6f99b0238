/*
 * Login callback that, on update, syncs favorite deal IDs and then followed shop IDs, and
 * afterwards checks and fetches the user's points.
 */
package com.fenlezo.android.tuan800.auth;

import com.fenlezo.android.framework.auth.LoginExecutor;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.task.FavoriteAttendTask;
import com.fenlezo.android.tuan800.ui.model.IntegralOperate;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginForServerDataObserver implements LoginExecutor {
	private ExecutorService mExecutorService = Executors
			.newSingleThreadExecutor();

	/**
	 * Prefixes every message with a fixed session tag before passing it to LogUtil.d.
	 */
	public void debug(String msg) {
		LogUtil.d("<--LoginSession-->" + msg);
	}

	@Override
	public void update() {
		// 同步收藏得到 团单
		FavoriteAttendTask.getFavoriteDealIds();
		// 同步关注得到 商家
		FavoriteAttendTask.getAttentionShopIds();
		// 检查并获取积分。
		getUserIntegral();
	}

	/**
	 * Delegates to the IntegralOperate singleton, so repeated logins all reach the same instance.
	 */
	public void getUserIntegral() {
		IntegralOperate.getInstance().getIntegral();
	}
}
