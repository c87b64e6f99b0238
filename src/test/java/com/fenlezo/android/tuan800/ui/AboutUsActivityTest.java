/*
 * Drives the update check on AboutUsActivity against the test server. With the installed version
 * current it shows a toast and no dialog. After the package's version code is lowered to 0, it
 * shows the published version's notes. Confirming the dialog downloads the package and posts a
 * notification whose content intent opens the install. The second test checks that this
 * notification names a registered channel.
 */
package com.fenlezo.android.tuan800.ui;

import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;

import java.io.File;
import java.util.Scanner;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppRunner.class)
public class AboutUsActivityTest {

	@Test
	public void theVersionTheServerPublishesIsOfferedOnlyWhenNewer() throws Exception {
		Screens.freshStart();
		Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		Screens.tap(about, "Check for updates");
		assertTrue(toast("当前已是最新版本，感谢您对团800的支持！^^"));
		assertNull(ShadowDialog.getLatestDialog());

		// the installed app is older than the version the server publishes
		Application app = RuntimeEnvironment.getApplication();
		// Version code 0 is below the published version, so the check now sees a newer release.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(0);
		Screens.tap(about, "Check for updates");
		// The dialog is awaited for up to 5 seconds rather than read at once.
		assertTrue(Screens.until(() -> ShadowDialog.getLatestDialog() != null, 5000));
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_main_content);
		// The message is the version name followed by 版本, then a line of release notes.
		assertEquals("1.0版本\n团购、签到、积分商城", message.getText().toString());

		// 去更新 downloads the package the server publishes; the notification then opens its install
		Screens.tapDialog("去更新");
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// The wait ends once the notification posted under the layout id carries a content intent.
		assertTrue(Screens.until(() -> shadowOf(nm).getNotification(R.layout.layer_download_notification).contentIntent != null, 5000));
		File apk = new File(app.getFilesDir(), "tuan800.apk");
		// the installer, another app, reads the package through a content address it is granted
		Intent install = shadowOf(shadowOf(nm).getNotification(R.layout.layer_download_notification).contentIntent).getSavedIntent();
		assertEquals(ContentResolver.SCHEME_CONTENT, install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The content address must open to as many bytes as tuan800.apk in the files directory
		// holds.
		assertEquals(apk.length(), app.getContentResolver().openAssetFileDescriptor(install.getData(), "r").getLength());
		// The downloaded package is a zip holding version.txt, whose first line must match the
		// tab-separated text expected here.
		try (ZipFile zip = new ZipFile(apk); Scanner in = new Scanner(zip.getInputStream(zip.getEntry("version.txt")), "UTF-8")) {
			assertEquals("tuan800\t1\t1.0", in.nextLine());
		}
	}

	@Test
	public void theDownloadNotificationIsPostedInAChannel() throws Exception {
		Screens.freshStart();
		Application app = RuntimeEnvironment.getApplication();
		// The version code is lowered before the screen is built, so the first tap already finds
		// an update.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(0);
		Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		Screens.tap(about, "Check for updates");
		assertTrue(Screens.until(() -> ShadowDialog.getLatestDialog() != null, 5000));
		Screens.tapDialog("去更新");
		// from Android 8 on, a notification without a channel is not shown
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Read without waiting, unlike the first test, so the notification must be posted by the
		// time 去更新 has been tapped.
		Notification shown = shadowOf(nm).getNotification(R.layout.layer_download_notification);
		assertNotNull(shown.getChannelId());
		// The channel id must also name a channel registered with the manager, not just be set.
		assertNotNull(nm.getNotificationChannel(shown.getChannelId()));
	}
}
