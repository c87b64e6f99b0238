/*
 * Adapts SlidingMenu to a drawer API. It fixes the menu on the right and maps the drawer's size,
 * shadow, touch and open/close calls onto SlidingMenu's. It also turns SlidingMenu's open, close
 * and closed callbacks, together with slide progress, into four states reported to one
 * OnDrawerStateChangeListener. A full cycle runs OPENING, OPEN once the slide reaches ratio 1,
 * CLOSING, then CLOSED.
 */
package com.fenlezo.android.tuan800.widget.menudrawer;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.fenlezo.android.tuan800.widget.slidingmenu.lib.SlidingMenu;

/**
 * Drawer that slides in from the right over a view's content: attach() puts it inside that view,
 * the content goes above and the menu behind, as in SlidingMenu.
 */
public class MenuDrawer extends SlidingMenu {
	/** Views are moved with translations (API 11 and up), which ViewHelper adds to the edges. */
	static final boolean USE_TRANSLATIONS = Build.VERSION.SDK_INT >= 11;
	/**
	 * These are this class's own touch-mode numbers. setTouchMode translates them into
	 * SlidingMenu's TOUCHMODE values, which use different numbers (TOUCHMODE_MARGIN is 0).
	 */
	public static final int TOUCH_MODE_NONE = 0;
	public static final int TOUCH_MODE_BEZEL = 1;
	public static final int TOUCH_MODE_FULLSCREEN = 2;
	public static final int STATE_CLOSED = 0;
	public static final int STATE_CLOSING = 1;
	public static final int STATE_OPENING = 4;
	public static final int STATE_OPEN = 8;

	private OnDrawerStateChangeListener mListener;
	/**
	 * Changed only through setState, so the listener hears each change.
	 */
	private int mState = STATE_CLOSED;

	public interface OnDrawerStateChangeListener {
		public void onDrawerStateChange(int oldState, int newState);

		public void onDrawerSlide(float openRatio, int offsetPixels);
	}

	public MenuDrawer(Context context) {
		super(context);
		setMode(RIGHT);
		// These three SlidingMenu listeners drive the state. Setting another open, close or closed
		// listener on a MenuDrawer replaces them and stops state tracking.
		setOnOpenListener(new OnOpenListener() {
			@Override
			public void onOpen() {
				setState(STATE_OPENING);
			}
		});
		setOnCloseListener(new OnCloseListener() {
			@Override
			public void onClose() {
				setState(STATE_CLOSING);
			}
		});
		setOnClosedListener(new OnClosedListener() {
			@Override
			public void onClosed() {
				setState(STATE_CLOSED);
			}
		});
	}

	/** Creates a drawer filling parent, which holds nothing else. */
	public static MenuDrawer attach(Context context, ViewGroup parent) {
		MenuDrawer drawer = new MenuDrawer(context);
		parent.addView(drawer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return drawer;
	}

	public void setContentView(View view) {
		setContent(view);
	}

	public void setMenuView(View view) {
		setMenu(view);
	}

	public void setMenuSize(int size) {
		setBehindWidth(size);
	}

	public void setDropShadow(int resId) {
		setShadowDrawable(resId);
	}

	public void setDropShadowSize(int size) {
		setShadowWidth(size);
	}

	public void setTouchMode(int mode) {
		// Example: TOUCH_MODE_BEZEL (1) becomes TOUCHMODE_MARGIN (0); TOUCH_MODE_NONE and any
		// unknown value become TOUCHMODE_NONE.
		setTouchModeAbove(mode == TOUCH_MODE_FULLSCREEN ? TOUCHMODE_FULLSCREEN
				: mode == TOUCH_MODE_BEZEL ? TOUCHMODE_MARGIN : TOUCHMODE_NONE);
	}

	public void openMenu() {
		showMenu();
	}

	public void closeMenu() {
		showContent();
	}

	public void closeDrawer() {
		closeMenu();
	}

	public boolean isMenuVisible() {
		return isMenuShowing();
	}

	public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSlide(float openRatio, int offsetPixels) {
		// OPEN comes only from OPENING when the slide reaches ratio 1. A drag that hits ratio 1
		// before showMenu leaves the state alone until showMenu finishes the slide.
		if (openRatio == 1 && mState == STATE_OPENING) {
			setState(STATE_OPEN);
		}
		if (mListener != null) {
			mListener.onDrawerSlide(openRatio, offsetPixels);
		}
	}

	/**
	 * Setting the current state again is silent, e.g. OPENING set twice by two showMenu calls.
	 */
	private void setState(int state) {
		int old = mState;
		mState = state;
		if (old != state && mListener != null) {
			mListener.onDrawerStateChange(old, state);
		}
	}
}
