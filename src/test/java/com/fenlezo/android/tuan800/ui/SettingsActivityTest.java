/*
 * Drives the settings screen under Robolectric through three flows: logging out, flipping its two
 * switches and opening the screen behind each row, and binding a new phone number with an SMS
 * code. Each test first calls Screens.freshStart. Where a user is needed, it logs in through
 * UserLoginActivityTest.logIn before building SettingsActivity, so the screen reads the logged-in
 * state when it is created. A screen that settings starts for a result is built with opened, and
 * its result is passed back with giveResult.
 */
package com.fenlezo.android.tuan800.ui;

import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.giveResult;
import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.logIn;
import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.opened;
import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.toast;
import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class SettingsActivityTest {

	/**
	 * Casts the view to TextView and returns its text as a String; a wrong id gives a
	 * ClassCastException, and an id missing from the screen gives a NullPointerException.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void logoutClearsTheUserAndTheSessionCookies() throws Exception {
		Screens.freshStart();
		logIn("13800138000", "123456");
		// setup() runs create, start and resume, so the phone row is filled from the session the
		// logIn call above created.
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("13800138000", text(settings, R.id.tv_phone));
		// Login must have left cookies for this domain; otherwise the empty-string check after
		// logout would prove nothing.
		assertFalse(CookieTable.getInstance().getCookieByDomain("deals.example").isEmpty());

		// Logging out takes two steps: tapping the text, then confirming in the dialog it opens.
		Screens.tap(settings, "退出登录");
		Screens.tapDialog("确定");
		assertTrue(toast("账号退出成功"));
		assertFalse(Session2.isLogin());
		// After logout the cookies for the domain read back as an empty string, not as a missing
		// entry.
		assertEquals("", CookieTable.getInstance().getCookieByDomain("deals.example"));
		// The same view now offers sign-in, and clicking it must start UserLoginActivity, read
		// from the settings activity's own queue of started intents.
		assertEquals("请登录", text(settings, R.id.tv_logout));
		settings.findViewById(R.id.tv_logout).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void switchesAreKeptAndRowsOpenTheirScreens() throws Exception {
		Screens.freshStart();
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// A single click on the no-photo switch stores 1001 under "no_image".
		settings.findViewById(R.id.sbtn_no_photo).performClick();
		assertEquals(1001, PreferencesUtils.getInt("no_image"));
		// The notification switch only stores 1004 after its confirmation dialog is accepted.
		settings.findViewById(R.id.sbtn_bunt).performClick();
		Screens.tapDialog("确定");
		assertEquals(1004, PreferencesUtils.getInt("notification"));

		// rows and screens are parallel arrays, so rows[i] must open screens[i]; keep both the
		// same length and order.
		int[] rows = { R.id.rlayout_modify_password, R.id.rlayout_help, R.id.rlayout_opinion, R.id.rlayout_about };
		Class<?>[] screens = { UserFindPwdActivity.class, AdvertisementWebViewActivity.class, FeedbackActivity.class,
				AboutUsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// intent its own click started.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void bindPhoneWithTheSmsCodeReplacesTheNumberTheUserLogsInWith() throws Exception {
		Screens.freshStart();
		logIn("13800138000", "123456");
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.rlayout_bind_phone).performClick();
		// The bind screen was started for a result, so it is taken from that queue and built here.
		Activity bind = opened(settings);
		type(bind, R.id.et_phone, "13600136000");
		bind.findViewById(R.id.tv_get_verify_code).performClick();
		assertTrue(toast(bind.getString(R.string.app_user_get_verify_code_ok)));
		// The code is looked up for the number just typed, so it matches the request made at the
		// previous step.
		type(bind, R.id.et_verify_code, Screens.smsCode("13600136000"));
		bind.findViewById(R.id.tv_bind_phone).performClick();
		Screens.tapDialog("确定");
		// Binding counts as done only once the bind screen finishes within 5000 ms.
		assertTrue(Screens.until(bind::isFinishing, 5000));
		assertTrue(toast("Phone number bound"));

		// Passing the result back refreshes the phone row. The next logIn shows that the new
		// number works with the old password.
		giveResult(settings, bind);
		assertEquals("13600136000", text(settings, R.id.tv_phone));
		logIn("13600136000", "123456");
		assertEquals("13600136000", Session2.getLoginUser().getName());
	}
}
