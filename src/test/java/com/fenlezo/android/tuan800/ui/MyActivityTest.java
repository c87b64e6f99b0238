/*
 * Checks the account screen's navigation. From a fresh start, tapping favorites first opens the
 * login screen, and once the sign-in result is handed back, the favorites screen starts. After
 * that, each other row and the bottom-right icon starts its own screen without asking to log in
 * again.
 */
package com.fenlezo.android.tuan800.ui;

import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.giveResult;
import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.opened;
import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class MyActivityTest {

	/**
	 * Takes the next started intent from Robolectric's shadow application, so each call sees the
	 * launch after the one read before. If nothing was started, getNextStartedActivity returns
	 * null and the chained getComponent call fails.
	 */
	private static String started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aRowAsksForLoginFirstThenEveryRowOpensItsScreen() throws Exception {
		Screens.freshStart();
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.tv_my_favorites).performClick();
		Activity login = opened(my);
		signIn(login, "13800138000", "123456");
		giveResult(my, login);
		assertEquals(FavoriteActivity.class.getName(), started());

		// rows and screens are parallel arrays: the view at index i must start screens[i], so both
		// need the same order and length.
		int[] rows = { R.id.tv_my_orders, R.id.tv_my_integral, R.id.tv_my_vouchers, R.id.tv_my_task, R.id.tv_my_history,
				R.id.tv_my_news, R.id.tv_my_integral_gift, R.id.img_bottom_right_icon };
		Class<?>[] screens = { OrderListActivity.class, IntegralActivity.class, UserCouponsActivity.class, IntegralGainActivity.class,
				HistoryActivity.class, MessageCenterActivity.class, IntegralGiftActivity.class, SettingsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			my.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), started());
		}
	}
}
