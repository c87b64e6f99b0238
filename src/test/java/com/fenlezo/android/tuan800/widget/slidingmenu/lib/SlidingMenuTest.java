/*
 * Drives the sliding menu and the menu drawer under Robolectric: a small activity builds the
 * window, and the tests open and close the menu by toggle, back key, tap and drawer calls, letting
 * the main looper run queued animations before checking visibility, content offset and listener
 * order.
 */
package com.fenlezo.android.tuan800.widget.slidingmenu.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.widget.menudrawer.MenuDrawer;
import com.fenlezo.android.tuan800.widget.slidingmenu.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	/** Builds its window as CategorySlideDrawerActivity does. */
	public static class Host extends SlidingFragmentActivity {
		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layer_sliding_main);
			setBehindContentView(R.layout.include_menu_frame);
			// Left mode with a 300-pixel behind width produces the 300f content translation the
			// first test expects once the menu is open.
			getSlidingMenu().setMode(SlidingMenu.LEFT);
			getSlidingMenu().setBehindWidth(300);
		}
	}

	/**
	 * Moves the paused main looper one second forward, so scroll animations and the callbacks they
	 * post finish before the assertions run.
	 */
	private static void finishAnimations() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	@Test
	public void toggleOpensMenuBehindContentAndBackClosesIt() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		final List<String> events = new ArrayList<String>();
		SlidingMenu menu = host.getSlidingMenu();
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			public void onOpen() {
				events.add("open");
			}
		});
		menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			public void onClose() {
				events.add("close");
			}
		});
		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			public void onClosed() {
				events.add("closed");
			}
		});
		View content = host.findViewById(R.id.main_frame);
		View behind = host.findViewById(R.id.menu_frame);
		assertNotNull(content);
		// The behind view's parent stays invisible until the menu opens.
		assertEquals(View.INVISIBLE, ((View) behind.getParent()).getVisibility());

		host.toggle();
		finishAnimations();
		assertTrue(menu.isMenuShowing());
		// The content's parent, not the content view itself, is shifted by the behind width.
		assertEquals(300f, ((View) content.getParent()).getTranslationX(), 0f);
		assertEquals(View.VISIBLE, ((View) behind.getParent()).getVisibility());

		// The activity consumes back while the menu is open and starts closing it; a true return
		// from onKeyUp shows this.
		assertTrue(host.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		finishAnimations();
		assertFalse(menu.isMenuShowing());
		assertEquals(0f, ((View) content.getParent()).getTranslationX(), 0f);
		// After the single open, the close-start callback fires before the closed callback.
		assertEquals("[open, close, closed]", events.toString());
	}

	@Test
	public void tapOnContentBesideOpenMenuClosesIt() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		SlidingMenu menu = host.getSlidingMenu();
		// A manual layout gives the menu a 480 by 800 size, so touch coordinates are meaningful:
		// with the content shifted 300 pixels right, x=400 falls on the content beside the menu.
		menu.layout(0, 0, 480, 800);
		// The menu opens without animation, so only the tap can close it.
		menu.showMenu(false);
		long now = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 400, 300, 0));
		finishAnimations();
		assertFalse(menu.isMenuShowing());
	}

	@Test
	public void rightDrawerReportsOpeningOpenAndClosedStates() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		FrameLayout parent = new FrameLayout(host);
		MenuDrawer drawer = MenuDrawer.attach(host, parent);
		drawer.setMenuSize(200);
		final List<Integer> states = new ArrayList<Integer>();
		drawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			public void onDrawerStateChange(int oldState, int newState) {
				states.add(newState);
			}

			public void onDrawerSlide(float openRatio, int offsetPixels) {
			}
		});
		drawer.openMenu();
		finishAnimations();
		assertTrue(drawer.isMenuVisible());
		// Child 1 is shifted left by the 200-pixel menu size, which places the menu on the right.
		assertEquals(-200f, drawer.getChildAt(1).getTranslationX(), 0f);
		drawer.closeDrawer();
		finishAnimations();
		assertFalse(drawer.isMenuVisible());
		// Each open and each close passes through its transitional state before reaching the
		// settled one.
		assertEquals("[" + MenuDrawer.STATE_OPENING + ", " + MenuDrawer.STATE_OPEN + ", " + MenuDrawer.STATE_CLOSING
				+ ", " + MenuDrawer.STATE_CLOSED + "]", states.toString());
	}
}
