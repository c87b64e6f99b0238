/*
 * Checks that the home coupon entry asks for sign-in first, then lists only the signed-in user's
 * coupons with amounts in yuan. It also checks that tapping a coupon shows its code in a dialog.
 * It runs on a 360x640 dp screen.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UserCouponsActivityTest {

	@Test
	public void homeCouponsSignInFirstThenListTheUsersCouponsInYuan() throws Exception {
		Screens.freshStart();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// With no user logged in, this tap leads to the login screen, which Buying.open returns.
		home.findViewById(R.id.tv_index_voucher).performClick();
		UserLoginActivity login = Buying.open(UserLoginActivity.class);
		UserLoginActivityTest.signIn(login, "13800138000", "123456");
		// The login screen's intent serves as the request, and its result goes back to home, which
		// then opens the coupon list.
		shadowOf(home).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);

		UserCouponsActivity coupons = Buying.open(UserCouponsActivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.lv_my_order);
		// Rows beyond the header only appear once the coupons have loaded.
		assertTrue(Screens.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount(), 5000));
		String shown = Buying.texts(coupons);
		// the user's four coupons (10, 5, 20 and 8 yuan), not the other user's 15 yuan one
		assertTrue(shown, shown.contains("\n10\n满50元可用\n") && shown.contains("\n5\n满30元可用\n")
				&& shown.contains("\n20\n满200元可用\n") && shown.contains("\n8\n无门槛\n"));
		// Passing the collected text as the message shows what was on screen if the check fails.
		assertFalse(shown, shown.contains("\n15\n"));

		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// The first coupon row opens a dialog; its window's text must hold that coupon's code.
		assertTrue(Buying.texts(ShadowDialog.getLatestDialog().getWindow()).contains("券码：TG10A001"));
	}
}
