package com.fenlezo.android.tuan800;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.store.Database;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.push.PushPolling;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: steps through the screens the program opens, with the main looper running. */
public class Screens {

	/**
	 * The state of a first start. Robolectric keeps static fields between tests, so the
	 * preferences and the located address of an earlier test are dropped.
	 */
	public static void freshStart() {
		PreferencesUtils.clear();
		TuanGouApplication.mMAddress = null;
		TuanGouApplication.mLocation = null;
		// the signed-in user and the session cookies are kept in the database, which outlives a test
		Database db = ServiceManager.getDatabaseManager().openDatabase(Config.DEFAULT_DATABASE);
		db.execSql("DELETE FROM user");
		db.execSql("DELETE FROM cookie");
		db.execSql("DELETE FROM preferences");
		ServiceManager.getNetworkService().getHttpClient().getCookieStore().clear();
		Settings.getFavoriteDealIds().clear();
		Settings.getAttentionShopIds().clear();
		// the push messages seen, read again from the preferences
		PushPolling.msgCache = null;
	}

	/** Runs the main looper until the condition holds, for up to millis; whether it holds. */
	public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
		for (long waited = 0; waited < millis && !condition.getAsBoolean(); waited += 50) {
			settle(50);
		}
		return condition.getAsBoolean();
	}

	/** The SMS code the replacement server last sent to the phone, read over HTTP from its SMS host. */
	public static String smsCode(String phone) throws Exception {
		String[] server = System.getProperty("fenlezo.server").split(":");
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server[0], Integer.parseInt(server[1])));
		URL inbox = new URL("http://sms.dealsite.example/" + phone);
		try (Scanner in = new Scanner(inbox.openConnection(proxy).getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next()).getString("code");
		}
	}

	/** Runs the main looper while real time passes, so that background answers arrive. */
	public static void settle(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	/** The next activity started within millis, or null. */
	public static Intent nextStarted(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 50) {
			settle(50);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	/**
	 * A VIEW link from outside the app (a browser's), resolved through the manifest's intent-filters
	 * as Android resolves it: its intent, pointed at the exported activity that takes it.
	 */
	public static Intent link(String uri) {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
		if (target == null || !target.activityInfo.exported) {
			fail("no exported activity takes " + uri);
		}
		return link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
	}

	/** The next activity started within millis, created and resumed as Android would. */
	public static Activity openNext(long millis) throws Exception {
		Intent next = nextStarted(millis);
		if (next == null) {
			fail("no activity started");
		}
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * Taps the view that shows the text (or its clickable parent, or its row of a list that takes
	 * item clicks), waiting up to 10 s for it.
	 */
	public static void tap(Activity screen, String text) throws InterruptedException {
		for (int waited = 0; waited < 10000; waited += 100) {
			View view = find(screen.getWindow().getDecorView(), text);
			if (view != null) {
				while (!view.isClickable() && !(view.getParent() instanceof AdapterView
						&& ((AdapterView<?>) view.getParent()).getOnItemClickListener() != null)) {
					view = (View) view.getParent();
				}
				if (view.isClickable()) {
					view.performClick();
				} else {
					AdapterView<?> list = (AdapterView<?>) view.getParent();
					int row = list.getPositionForView(view);
					list.performItemClick(view, row, list.getItemIdAtPosition(row));
				}
				return;
			}
			settle(100);
		}
		fail("not shown: " + text);
	}

	/** Taps the view that shows the text in the dialog shown last. */
	public static void tapDialog(String text) {
		View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		if (view == null) {
			fail("not in the dialog: " + text);
		}
		view.performClick();
	}

	/** The texts the screen shows, in the order of its views. */
	public static List<String> shown(Activity screen) {
		return shown(screen.getWindow());
	}

	/** The texts the window (of a screen or a dialog) shows, in the order of its views. */
	public static List<String> shown(Window window) {
		List<String> texts = new ArrayList<String>();
		collect(window.getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** The visible view that shows the text, or null. */
	static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
