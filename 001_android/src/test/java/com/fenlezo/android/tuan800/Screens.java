package com.fenlezo.android.tuan800;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

	/** The next activity started within millis, created and resumed as Android would. */
	public static Activity openNext(long millis) throws Exception {
		Intent next = nextStarted(millis);
		if (next == null) {
			fail("no activity started");
		}
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Taps the view that shows the text (or its clickable parent), waiting up to 10 s for it. */
	public static void tap(Activity screen, String text) throws InterruptedException {
		for (int waited = 0; waited < 10000; waited += 100) {
			View view = find(screen.getWindow().getDecorView(), text);
			if (view != null) {
				while (!view.isClickable()) {
					view = (View) view.getParent();
				}
				view.performClick();
				return;
			}
			settle(100);
		}
		fail("not shown: " + text);
	}

	private static View find(View view, String text) {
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
