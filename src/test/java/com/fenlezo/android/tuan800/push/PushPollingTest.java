/*
 * Drives the push receiver through the polling alarm that application start schedules, under
 * AppRunner with fresh state for each test. It checks the notifications posted for the saved city
 * and for a logged-in user's followed shop, and that each one opens its screen. It also checks
 * that content already notified is not repeated, and that nothing is posted when the setting is
 * off or at night. clockAt changes the default time zone so that the current hour reads as chosen,
 * and restoreZone undoes it. posted waits for a count and then settles, so extra notifications
 * would also be counted.
 */
package com.fenlezo.android.tuan800.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.ui.DealDetailActivity;
import com.fenlezo.android.tuan800.ui.FavoriteActivity;
import com.fenlezo.android.tuan800.ui.TopicListActivity;
import com.fenlezo.android.tuan800.ui.UserLoginActivityTest;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class PushPollingTest {
	/**
	 * Captured when the test instance is built, before any clockAt call.
	 */
	private final TimeZone mZone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(mZone);
	}

	/** Puts the device in the time zone where it is now the given hour (the receiver keeps quiet at night). */
	private static void clockAt(int hour) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Offset = ((hour - utc) % 24 + 36) % 24 - 12, always in -12..+11; for hour 12 at UTC 3 it
		// is (9 + 36) % 24 - 12 = 9, so GMT+9 reads 12; for hour 23 at UTC 0 it is 59 % 24 - 12 =
		// -1, giving GMT-1.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", ((hour - utc) % 24 + 36) % 24 - 12)));
	}

	/** Fires the polling alarm that the application's start set, as the alarm manager does when it is due. */
	private static void fireAlarm() {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// peekNextScheduledAlarm does not remove the alarm from the shadow's list, so a later
		// fireAlarm call in the same test finds it again.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
	}

	/** How many notifications are posted, waiting up to 3 s for count of them. */
	private static int posted(int count) throws InterruptedException {
		Screens.until(() -> shadowOf(notifications()).size() >= count, 3000);
		Screens.settle(500);
		// Returns the real count after the wait, so asking for one more than expected, as in
		// posted(3) after 2, shows that no extra notification arrived within 3 s.
		return shadowOf(notifications()).size();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static boolean shows(View view, String text) {
		// contentEquals compares character content, so styled text still matches a plain string.
		boolean found = view instanceof TextView && text.contentEquals(((TextView) view).getText());
		// Searches the children depth-first and stops at the first match.
		for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = shows(((ViewGroup) view).getChildAt(i), text);
		}
		return found;
	}

	private static Intent opens(Notification n) {
		// The intent saved in the notification's pending intent, which is what tapping it would
		// start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void alarmNotifiesTheCitysNewDealsTopicsAndAFollowedShopAndEachOpensItsScreen() throws Exception {
		Screens.freshStart();
		clockAt(12);
		Settings.saveCity(1, "北京");
		UserLoginActivityTest.logIn("13800138000", "123456");
		// The followed-shop notification needs a logged-in session; isLogin is polled for up to 5
		// s.
		assertTrue(Screens.until(Session2::isLogin, 5000));

		fireAlarm();
		// For city 1: two deals, one topic and one followed shop.
		assertEquals(4, posted(4));
		Map<String, Notification> shown = new HashMap<String, Notification>();
		for (Notification n : shadowOf(notifications()).getAllNotifications()) {
			// Keyed by text, because the order of notifications is not asserted.
			shown.put(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), n);
		}
		Intent deal = opens(shown.get("老北京涮肉(国贸店)：涮肉4人豪华套餐"));
		assertEquals("102", deal.getStringExtra("dealId"));
		// Deal notifications mark their intent with push_flag.
		assertTrue(deal.getBooleanExtra("push_flag", false));
		assertEquals("104", opens(shown.get("星光影城(中关村店)：星光影城IMAX电影票")).getStringExtra("dealId"));
		assertEquals(TopicListActivity.class.getName(), opens(shown.get("火锅自助专题")).getComponent().getClassName());
		// of the shops the user follows, 大光明影院 (followed last) began a deal today
		assertEquals(FavoriteActivity.class.getName(), opens(shown.get("你关注的大光明影院开新团了")).getComponent().getClassName());

		// Sending the pending intent starts the deal screen, which openNext picks up; the bought
		// count appearing shows that the detail has loaded.
		shown.get("老北京涮肉(国贸店)：涮肉4人豪华套餐").contentIntent.send();
		Activity screen = Screens.openNext(2000);
		assertEquals(DealDetailActivity.class, screen.getClass());
		assertTrue(Screens.until(() -> shows(screen.getWindow().getDecorView(), "640人已买"), 5000));
	}

	@Test
	public void samePushContentIsNotNotifiedTwiceAndAnotherCitysIs() throws Exception {
		Screens.freshStart();
		clockAt(12);
		Settings.saveCity(2, "上海");
		fireAlarm();
		assertEquals(2, posted(2));
		fireAlarm();
		// The second alarm with unchanged content adds nothing, so the count stays at 2.
		assertEquals(2, posted(3));

		Settings.saveCity(1, "北京");
		fireAlarm();
		// Switching to city 1 adds its three notifications to the earlier two.
		assertEquals(5, posted(5));
	}

	@Test
	public void switchedOffInSettingsOrAtNightTheAlarmNotifiesNothing() throws Exception {
		Screens.freshStart();
		Settings.saveCity(2, "上海");
		PreferencesUtils.putInt("notification", 1004);
		clockAt(12);
		fireAlarm();
		// With the preference at 1004, the noon alarm posts nothing.
		assertEquals(0, posted(1));

		PreferencesUtils.putInt("notification", 1003);
		clockAt(23);
		fireAlarm();
		// At 23 the receiver stays quiet even after the preference has changed.
		assertEquals(0, posted(1));
		// the poll held back at night runs when the network comes back in the day
		clockAt(12);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The connectivity broadcast alone runs the poll held back at night, bringing city 2's two
		// notifications.
		assertEquals(2, posted(2));
	}
}
