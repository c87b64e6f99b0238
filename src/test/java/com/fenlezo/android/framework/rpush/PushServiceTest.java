/*
 * Runs the whole app under AppRunner and follows the push service from its start: the
 * application's start asks for PushService, and the test creates and starts it. The test then
 * sends a chat message through the stub server's send endpoint to the XMPP user the service saved.
 * It checks that the message is broadcast within the app and shown as a notification that opens
 * the deal named in the message's data.
 */
package com.fenlezo.android.framework.rpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.fenlezo.android.framework.net.ServerSetting;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.ui.DealDetailActivity;

import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(AppRunner.class)
public class PushServiceTest {

	/** The chat messages the app broadcast to itself. */
	private static Intent pushed(Application app) {
		// Gives the first broadcast with the push action, or null if none was sent yet.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (PushService.INTENT_XMPP_PUSH.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void startedByConfigItRegistersLogsInAndBroadcastsAndNotifiesTheChatMessagesItGets() throws Exception {
		Screens.freshStart();
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a1c2b7d4e5f60");
		// config.xml names the service: the application's start asked for it
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), start.getComponent().getClassName());
		// create and then startCommand, the order in which Android runs a started service.
		ServiceController<PushService> service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);

		// once it has registered and logged in, the XMPP server's chat message reaches the app
		String body = "{\"topics\":[{\"id\":\"x1\",\"type\":\"deal\",\"title\":\"新团上线\",\"message\":\"陆家嘴火锅双人餐\",\"data\":\"201\","
				+ "\"datetime\":\"2024-05-01 10:00:00\"}]}";
		// Each round sends the body to the user name found in the preferences and then looks for
		// the broadcast; repeating covers the time before the service has registered and logged
		// in.
		assertTrue(Screens.until(() -> {
			String user = Preferences.getInstance().get("xmpp_username");
			try (Scanner in = new Scanner(ServerSetting.openConnection("http://xmpp.dealsite.example/send?to=" + user + "&body="
					+ URLEncoder.encode(body, "UTF-8")).getInputStream(), "UTF-8")) {
				// Reads the whole answer so that the send has finished before the check.
				in.useDelimiter("\\A").next();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return pushed(app) != null;
		}, 15000));
		// The broadcast carries the message body unchanged as EXTRA_SUBJECT.
		assertEquals(body, pushed(app).getStringExtra(Intent.EXTRA_SUBJECT));
		// The broadcast is limited to the app's own package.
		assertEquals(app.getPackageName(), pushed(app).getPackage());
		// config.xml's handler shows it as a polled push message: a notification that opens the deal
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification can come after the broadcast, so it is waited for separately.
		assertTrue(Screens.until(() -> shadowOf(notifications).size() == 1, 3000));
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("陆家嘴火锅双人餐", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(DealDetailActivity.class.getName(), opens.getComponent().getClassName());
		// The topic's data field becomes the dealId extra.
		assertEquals("201", opens.getStringExtra("dealId"));
		// Stops the service so that it does not outlive the test.
		service.destroy();
	}
}
