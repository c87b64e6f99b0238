/*
 * Tests login, registration and password reset, and provides the static helpers other screen tests
 * import. Flows move between screens by taking the intent a screen started for a result, building
 * that activity with opened, and later returning its result with giveResult. Order matters: a
 * screen must have finished before its result is handed back, and giveResult asserts this. Steps
 * that wait on the server use Screens.until with a 5 s limit.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.config.Settings;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class UserLoginActivityTest {

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The screen the activity started for a result, created and resumed. */
	static Activity opened(Activity from) {
		// The intent is removed from the queue; a second call for the same start finds none and
		// throws a NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
		try {
			// The class is loaded from the component name, so any started screen can be built.
			// asSubclass throws a ClassCastException if that class is not an Activity.
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			// Turns a missing class into a test failure rather than a checked exception.
			throw new AssertionError(e);
		}
	}

	/** Hands the result of the screen it started back to the activity, as Android does when that screen finishes. */
	static void giveResult(Activity to, Activity finished) {
		// A result may only be delivered by a screen that has already finished.
		assertTrue(finished.isFinishing());
		// The finished screen's own intent stands in for the request, along with its result code
		// and result data.
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Logs the user in through the login screen. */
	public static void logIn(String phone, String password) throws Exception {
		// A fresh login screen is built for each call and left behind once it finishes.
		signIn(Robolectric.buildActivity(UserLoginActivity.class).setup().get(), phone, password);
	}

	/** Signs in on the login screen shown; it closes once the user is logged in. */
	static void signIn(Activity login, String phone, String password) throws InterruptedException {
		type(login, R.id.et_user_name, phone);
		type(login, R.id.et_user_password, password);
		login.findViewById(R.id.tv_login_in).performClick();
		// Success is detected only by the screen finishing within 5 s, so wrong credentials fail
		// this assertion.
		assertTrue(Screens.until(login::isFinishing, 5000));
	}

	static boolean toast(String text) throws InterruptedException {
		// Only the latest toast is compared, so a toast replaced by a later one within the 5 s is
		// missed.
		return Screens.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** Asks for the SMS code on the register chain's phone screen; returns the code screen it opens. */
	private static Activity askCode(Activity phone, String number) throws InterruptedException {
		type(phone, R.id.et_user_phone, number);
		phone.findViewById(R.id.btn_get_verify_code).performClick();
		// peek leaves the intent in the queue, so opened can still take it on the next line.
		assertTrue(Screens.until(() -> shadowOf(phone).peekNextStartedActivityForResult() != null, 5000));
		return opened(phone);
	}

	/** Sends the code typed on verify, then sets a password and registers; returns the password screen, closed. */
	private static Activity register(Activity verify) throws InterruptedException {
		verify.findViewById(R.id.btn_verify_code_next).performClick();
		assertTrue(Screens.until(() -> shadowOf(verify).peekNextStartedActivityForResult() != null, 5000));
		Activity password = opened(verify);
		// Password and confirmation must match, and the protocol box must be checked, before
		// registering.
		type(password, R.id.et_user_password, "secret7");
		type(password, R.id.et_user_pwd_confirm, "secret7");
		((CheckBox) password.findViewById(R.id.ckb_protocol)).setChecked(true);
		password.findViewById(R.id.btn_register).performClick();
		assertTrue(Screens.until(password::isFinishing, 5000));
		return password;
	}

	@Test
	public void loginFromPersonalCentreShowsTheUserAndFetchesTheirFavourites() throws Exception {
		Screens.freshStart();
		Robolectric.buildActivity(LaunchActivity.class).setup();
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.img_my_head_portrait).performClick();
		Activity login = opened(my);

		type(login, R.id.et_user_name, "13800138000");
		type(login, R.id.et_user_password, "654321");
		login.findViewById(R.id.tv_login_in).performClick();
		// The wrong password "654321" must show the toast without logging in or closing the
		// screen.
		assertTrue(toast("密码错误"));
		assertFalse(Session2.isLogin() || login.isFinishing());

		type(login, R.id.et_user_password, "123456");
		login.findViewById(R.id.tv_login_in).performClick();
		assertTrue(Screens.until(login::isFinishing, 5000));
		giveResult(my, login);
		assertEquals("13800138000", ((TextView) my.findViewById(R.id.tv_my_user_name)).getText().toString());
		// Logging in stores cookies for this domain.
		assertFalse(CookieTable.getInstance().getCookieByDomain("fenlezo.com").isEmpty());
		// The favourites are fetched after login, and the ids must arrive in this exact order.
		assertTrue(Screens.until(() -> Settings.getFavoriteDealIds().equals(Arrays.asList("101", "103", "201")), 5000));
	}

	@Test
	public void registerNeedsTheSmsCodeAndLogsTheNewUserIn() throws Exception {
		Screens.freshStart();
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.tv_user_register_btn).performClick();
		Activity phone = opened(login);
		Activity verify = askCode(phone, "13700137000");

		String code = Screens.smsCode("13700137000");
		// Swaps the first digit for another so the code is wrong: "123456" becomes "923456", while
		// "912345" becomes "012345".
		type(verify, R.id.et_user_verify_code, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
		verify.findViewById(R.id.btn_verify_code_next).performClick();
		assertTrue(toast("验证码不正确"));
		type(verify, R.id.et_user_verify_code, code);
		Activity password = register(verify);

		// Results are passed back from the innermost screen outward (password, verify, phone,
		// login). Each giveResult asserts that its screen has finished, so every screen must close
		// when its child's result arrives.
		giveResult(verify, password);
		giveResult(phone, verify);
		giveResult(login, phone);
		assertTrue(login.isFinishing());
		// Once registration completes, the login screen itself finishes with result code 2.
		assertEquals(2, shadowOf(login).getResultCode());
		assertTrue(Session2.isLogin());
		assertEquals("13700137000", Session2.getLoginUser().getPhoneNumber());
	}

	@Test
	public void registerWithAnInviteCodeNoUserHasStillLogsTheNewUserIn() throws Exception {
		Screens.freshStart();
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.tv_user_register_btn).performClick();
		Activity first = opened(login);
		first.findViewById(R.id.tv_invitation_code_btn).performClick();
		Activity invitation = opened(first);
		// "friend_7" belongs to no user, yet registration must still go on.
		type(invitation, R.id.et_user_invitation_code, "friend_7");
		invitation.findViewById(R.id.btn_invitation_code_next).performClick();
		// The screen after the invitation step is the phone screen, where the code is requested.
		Activity verify = askCode(opened(invitation), "13600136000");
		type(verify, R.id.et_user_verify_code, Screens.smsCode("13600136000"));
		register(verify);
		assertTrue(toast("注册成功"));
		assertTrue(Session2.isLogin());
	}

	@Test
	public void passwordResetWithTheSmsCodeLetsTheUserLogInWithTheNewOne() throws Exception {
		Screens.freshStart();
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.tv_find_pwd_btn).performClick();
		Activity reset = opened(login);
		type(reset, R.id.et_user_phone_num, "13900139000");
		reset.findViewById(R.id.tv_get_verify_code).performClick();
		// The expected toast text comes from the app's string resources, read here through the
		// login screen.
		assertTrue(toast(login.getString(R.string.app_user_get_verify_code_ok)));
		type(reset, R.id.et_verify_code, Screens.smsCode("13900139000"));
		type(reset, R.id.et_first_password, "newpass1");
		type(reset, R.id.et_second_password, "newpass1");
		reset.findViewById(R.id.tv_verify_code).performClick();
		assertTrue(Screens.until(reset::isFinishing, 5000));

		giveResult(login, reset);
		// The reset screen's result fills in the phone number on the login screen, so only the new
		// password has to be typed.
		assertEquals("13900139000", ((EditText) login.findViewById(R.id.et_user_name)).getText().toString());
		type(login, R.id.et_user_password, "newpass1");
		login.findViewById(R.id.tv_login_in).performClick();
		assertTrue(Screens.until(login::isFinishing, 5000));
		assertTrue(Session2.isLogin());
	}
}
