/*
 * Tests the shop screen reached from the food shop list built by CategorySlideDrawerActivityTest
 * helpers at 39.91, 116.41. It checks the shop's deals and price, following the shop (which goes
 * through login first), unfollowing, and opening a deal. The second test checks that a cancelled
 * login does not stop a later tap from asking for login again. Both run on the 360x640 dp screen
 * set by @Config.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.task.FavoriteAttendTask;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ShopDealListActivityTest {

	@Test
	public void shopsDealsAndFollowingItAfterLogin() throws Exception {
		Activity shops = CategorySlideDrawerActivityTest.foodShops(CategorySlideDrawerActivityTest.home(39.91, 116.41));
		Screens.tap(shops, "悦享自助餐厅");
		Activity shop = Screens.openNext(1000);
		// Deals load after the screen opens, so the test waits up to 5 s for the dinner deal's
		// title to be shown.
		assertTrue(Screens.until(() -> Screens.shown(shop).contains("悦享自助晚餐双人"), 5000));
		List<String> shown = Screens.shown(shop);
		// In the shown texts the price comes right after the deal title, so it sits at the title's
		// index plus one.
		assertEquals("¥158", shown.get(shown.indexOf("悦享自助晚餐双人") + 1));
		// The lunch deal must not be listed for this shop.
		assertFalse(shown.contains("悦享自助午餐"));

		// following needs a login: the login screen opens, and once logged in the shop is followed
		((View) shop.findViewById(R.id.tv_attend_shop).getParent()).performClick();
		// The click handler is on the parent of the follow text. With no user logged in, it starts
		// UserLoginActivity for a result, which is taken from the queue here.
		Intent toLogin = shadowOf(shop).getNextStartedActivityForResult().intent;
		Activity login = Robolectric.buildActivity(UserLoginActivity.class, toLogin).setup().get();
		UserLoginActivityTest.signIn(login, "13800138000", "123456");
		// The login screen's own result code is passed back with no data, and the shop then
		// completes the follow.
		shadowOf(shop).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		assertTrue(Screens.until(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// the server keeps it: the followed ids fetched again hold it
		Settings.getAttentionShopIds().clear();
		// The local set is cleared first, so only a fresh fetch can put "1004" back into it.
		FavoriteAttendTask.getAttentionShopIds();
		assertTrue(Screens.until(() -> Settings.getAttentionShopIds().contains("1004"), 5000));

		((View) shop.findViewById(R.id.tv_attend_shop).getParent()).performClick();
		// The second click on the same parent view unfollows, and the id leaves the local set
		// straight away.
		assertTrue(Screens.until(() -> "取消收藏成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(Settings.getAttentionShopIds().contains("1004"));

		Screens.tap(shop, "悦享自助晚餐双人");
		// The detail intent carries the Deal as a serializable extra, 107 here, plus the shop id
		// "1004".
		Intent detail = Screens.nextStarted(1000);
		assertEquals(107, ((Deal) detail.getSerializableExtra("deal")).mId);
		assertEquals("1004", detail.getStringExtra("shop_id"));
	}

	@Test
	public void followingAgainAfterLeavingTheLoginScreenOpensItAgain() throws Exception {
		Activity shops = CategorySlideDrawerActivityTest.foodShops(CategorySlideDrawerActivityTest.home(39.91, 116.41));
		Screens.tap(shops, "悦享自助餐厅");
		Activity shop = Screens.openNext(1000);
		View follow = (View) shop.findViewById(R.id.tv_attend_shop).getParent();
		follow.performClick();
		Intent toLogin = shadowOf(shop).getNextStartedActivityForResult().intent;
		// A cancelled result with no data simulates the user leaving the login screen.
		shadowOf(shop).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
		follow.performClick();
		// A second tap must start the login screen again; null here would mean the shop stopped
		// asking.
		ShadowActivity.IntentForResult again = shadowOf(shop).getNextStartedActivityForResult();
		assertNotNull(again);
		assertEquals(UserLoginActivity.class.getName(), again.intent.getComponent().getClassName());
	}
}
