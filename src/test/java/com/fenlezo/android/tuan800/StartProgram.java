/*
 * Drives the app from its launcher activity through each screen it opens, after a fixed network
 * location has been simulated. start alternates between two steps until neither gives a next
 * intent. open builds an activity, lets it settle, prints its class and non-empty texts, and saves
 * a PNG of its decor view. waitForNext polls the application's queue of started activities. When
 * no activity starts within the wait, userStep performs the single tap that a waiting screen
 * needs. mShown numbers the screenshots in the order the screens opened.
 */
package com.fenlezo.android.tuan800;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the application, then the manifest's launcher activity, with the
 * server setting pointing at the replacement server. It follows the screens the app opens, taking
 * the one step a user takes where a screen waits (the guide's last page, a city in the list), and
 * for each screen prints its activity and texts and writes target/screens/NN-Activity.png.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartProgram {
	/**
	 * Count of screens opened so far; open pre-increments it, so the first screenshot is numbered
	 * 01.
	 */
	private int mShown;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A network-provider fix stamped with the current time, simulated before launch so the app
		// finds it when it asks the location manager.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(LocationManager.class))
				.simulateLocation(here);
		// Its component names the first activity class, which open loads by name.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launch);
		while (screen != null) {
			// Gives the screen 8 s to start the next activity on its own before a user step is
			// tried.
			Intent next = waitForNext(8000);
			if (next == null) {
				next = userStep(screen);
			}
			// A null from both the wait and the user step ends the loop.
			screen = next == null ? null : open(next);
		}
	}

	/** Where a screen waits for the user: the guide's last page is tapped, the located city chosen. */
	private Intent userStep(Activity screen) throws Exception {
		// findViewById returns null on screens without this pager, so the instanceof test limits
		// this branch to the guide.
		View pager = screen.findViewById(com.fenlezo.android.R.id.vp_guide_view_pager);
		if (pager instanceof ViewPager) {
			ViewPager guide = (ViewPager) pager;
			// Jumps to the last page with no smooth scroll; an adapter count of 4 gives index 3.
			guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
			Screens.settle(500);
			View last = guide.getChildAt(guide.getChildCount() - 1);
			System.out.println("  user: taps the guide's last page");
			long now = SystemClock.uptimeMillis();
			// Sends a single ACTION_UP at (10, 10), with down time and event time both set to now,
			// to the pager's last child.
			last.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
			return waitForNext(3000);
		}
		// The city list is recognised by its activity's simple class name, not by a view id.
		if (screen.getClass().getSimpleName().equals("SelectCityActivity")) {
			View city = Screens.find(screen.getWindow().getDecorView(), "上海");
			if (city != null) {
				System.out.println("  user: chooses 上海");
				View target = city;
				// The view holding the text may not be clickable itself, so this climbs to the
				// first clickable ancestor; if none is clickable, the topmost View reached is
				// clicked.
				while (!target.isClickable() && target.getParent() instanceof View) {
					target = (View) target.getParent();
				}
				target.performClick();
				return waitForNext(3000);
			}
		}
		return null;
	}

	private Activity open(Intent intent) throws Exception {
		// The intent must carry an explicit component; asSubclass throws if the named class is not
		// an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		Screens.settle(3000);
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + type.getName());
		StringBuilder texts = new StringBuilder();
		for (String text : Screens.shown(activity)) {
			texts.append(text.isEmpty() ? "" : " [" + text + "]");
		}
		System.out.println("  texts:" + texts);
		File dir = new File("target/screens");
		dir.mkdirs();
		// For example, the third screen opened, if it is SelectCityActivity, becomes
		// 03-SelectCityActivity.png.
		File png = new File(dir, String.format("%02d-%s.png", ++mShown, type.getSimpleName()));
		// The bitmap is sized to the decor view's laid-out width and height; native graphics mode
		// lets draw fill in real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  screen: " + png.getPath());
		return activity;
	}

	/**
	 * Settles in 100 ms steps until the deadline and returns the first started intent that has a
	 * component, or null if none arrives.
	 */
	private Intent waitForNext(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Application app = RuntimeEnvironment.getApplication();
		while (System.currentTimeMillis() < end) {
			Screens.settle(100);
			Intent next = shadowOf(app).getNextStartedActivity();
			// Intents without a component are skipped, because open needs a class name to build
			// the activity.
			if (next != null && next.getComponent() != null) {
				return next;
			}
		}
		return null;
	}
}
