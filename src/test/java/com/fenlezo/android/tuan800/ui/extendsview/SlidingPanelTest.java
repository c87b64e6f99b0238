/*
 * Tests SlidingPanel inside the inflated home layout, hosted by a plain Activity with the plain
 * Robolectric runner. The panel starts closed with the banner hidden, and open(false) shows the
 * banner. Touch sequences fed straight to the panel's touch listener then close and reopen it, and
 * the listener's events are recorded in order.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.fenlezo.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingPanelTest {

	/**
	 * Both event times are the current uptime, and x is fixed at 10. With no offset applied, the
	 * event's raw Y equals the y passed in.
	 */
	private static void touch(View.OnTouchListener listener, View handle, int action, float rawY) {
		long now = SystemClock.uptimeMillis();
		listener.onTouch(handle, MotionEvent.obtain(now, now, action, 10, rawY, 0));
	}

	@Test
	public void homeBannerPanelOpensAndHandleClosesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View home = LayoutInflater.from(activity).inflate(R.layout.layer_home_new, null);
		SlidingPanel panel = (SlidingPanel) home.findViewById(R.id.v_sliding_panel);
		View banner = home.findViewById(R.id.img_big_advertisement);
		View handle = home.findViewById(R.id.v_expand_handle);
		final List<String> events = new ArrayList<String>();
		panel.setOnPanelListener(new SlidingPanel.OnPanelListener() {
			public void onPanelOpened(SlidingPanel p) {
				events.add("opened");
			}

			public void onPanelClosed(SlidingPanel p) {
				events.add("closed");
			}
		});
		assertFalse(panel.isOpen());
		assertEquals(View.GONE, banner.getVisibility());

		// open(false) opens the panel at once and already reports "opened" to the listener.
		panel.open(false);
		assertTrue(panel.isOpen());
		assertEquals(View.VISIBLE, banner.getVisibility());

		// a tap on the handle toggles; a push upward closes, a pull downward opens
		View.OnTouchListener listener = panel.getTouchListener();
		// Down and up at the same y, 100, count as a tap, so the open panel closes.
		touch(listener, handle, MotionEvent.ACTION_DOWN, 100);
		touch(listener, handle, MotionEvent.ACTION_UP, 100);
		assertFalse(panel.isOpen());
		// Down at 100 and up at 300 is a 200 px pull downward, which opens the panel again.
		touch(listener, handle, MotionEvent.ACTION_DOWN, 100);
		touch(listener, handle, MotionEvent.ACTION_UP, 300);
		assertTrue(panel.isOpen());
		// The handle stays visible after reopening.
		assertEquals(View.VISIBLE, handle.getVisibility());
		// The events match open(false), the tap and the pull, in that order.
		assertEquals("[opened, closed, opened]", events.toString());
	}
}
