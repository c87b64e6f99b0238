/*
 * Routes a tap on a banner advertisement to the screen its numeric type selects and logs an
 * analytics event for it. The activity sits in a static field only during advertisementJump, so
 * the share helpers can reach it, and is then cleared.
 */
package com.fenlezo.android.tuan800.ui.model;

import android.app.Activity;
import android.content.Intent;

import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.tuan800.beans.Advertisement;
import com.fenlezo.android.tuan800.beans.HotTopic;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.ui.CategorySlideDrawerActivity;
import com.fenlezo.android.tuan800.ui.DealDetailActivity;
import com.fenlezo.android.tuan800.ui.LimitBuyActivity;
import com.fenlezo.android.tuan800.ui.OperationWebViewActivity;
import com.fenlezo.android.tuan800.ui.SignActivity;
import com.fenlezo.android.tuan800.ui.TopicListActivity;
import com.fenlezo.android.tuan800.ui.UserLoginActivity;

public class RemoteOnclick {

	private static Activity mContext;

	/**
	 * Type 1 opens a web page from data, 2 a topic list built from the ad's title, image and
	 * items, and 3 a deal detail with data as dealId. Type 5 opens limit-buy with data as the tab,
	 * 6 and 7 the sign screen, 8 the invite share flow, and 9 a category search on data. Other
	 * types open nothing.
	 */
	public static void advertisementJump(Activity mContext, Advertisement advertisement) {
		RemoteOnclick.mContext = mContext;
		Intent i = null;
		if (1 == advertisement.getType()) {
			i = new Intent(mContext, OperationWebViewActivity.class);
			i.putExtra("url", advertisement.getData());
		} else if (2 == advertisement.getType()) {
			i = new Intent(mContext, TopicListActivity.class);
			HotTopic topic = new HotTopic();
			topic.setTitle(advertisement.getTitle());
			topic.setItemImgUrl(advertisement.getImgUrl());
			topic.setItems(advertisement.getTopicItems());
			i.putExtra("topic", topic);
		} else if (3 == advertisement.getType()) {
			i = new Intent(mContext, DealDetailActivity.class);
			i.putExtra("dealId", advertisement.getData());
		} else if (6 == advertisement.getType()) {
			i = new Intent(mContext, SignActivity.class);
		} else if (7 == advertisement.getType()) {
			i = new Intent(mContext, SignActivity.class);
		} else if (8 == advertisement.getType()) {
			// Types 8 and 9 start their own screens and leave i null, so no deal_src extras are
			// added.
			getGoShareIntent();
		} else if (9 == advertisement.getType()) {
			CategorySlideDrawerActivity.searchInvoke(mContext, AppConfig.SEARCH_CATEGORY, advertisement.getData());
		} else if (5 == advertisement.getType()) {
			i = new Intent(mContext, LimitBuyActivity.class);
			i.putExtra("limitBuyTab", advertisement.getData());
		}

		if (i != null) {
			i.putExtra("deal_src", AppConfig.DealSrc.SRC_BANNER);
			i.putExtra("deal_src_id", advertisement.getId());
			mContext.startActivity(i);
		}
		// Logged for every type, including ones that open nothing.
		Analytics.onEvent(mContext, "b", "d:" + advertisement.getId());
		// Cleared after use so the static field doesn't keep the activity alive past this call.
		RemoteOnclick.mContext = null;

	}

	/**
	 * A user who is not logged in goes to the login screen with request code BANNER_TO_LOGIN
	 * instead of sharing.
	 */
	private static void getGoShareIntent() {
		if (!Session2.isLogin()) {
			Intent intent = new Intent(mContext, UserLoginActivity.class);
			mContext.startActivityForResult(intent, AppConfig.BANNER_TO_LOGIN);
		} else {
			go2ShareActivity();
		}
	}

	private static void go2ShareActivity() {
		String title = "邀请你注册团800";
		// The invite code embeds the logged-in user's id and the current month, as built by
		// Share.getCode.
		String content = "邀请码：" + Share.getCode(Session2.getLoginUser().getId()) + "，团购大全集合了上千家团购站的团购，帮我省了不少钱呢，推荐你也试试。";
		ShareDialog.Builder invoteBuilder = ShareDialog.Builder.invoteBuilder(mContext, title, content,
				NetworkConfig.getNetConfig().SHARE_IMG_URL, NetworkConfig.getNetConfig().SHARE_URL,
				NetworkConfig.getNetConfig().SHARE_IMG_URL);
		invoteBuilder.show();
	}
}
