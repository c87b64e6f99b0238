/*
 * Two stacked FrameLayouts: mBehind holds the menu at one edge and mAbove holds the content over
 * it. Opening shifts mAbove by translationX until it reaches openOffset, uncovering the menu.
 * Every movement, whether animated by slideTo or dragged in onTouchEvent, goes through setOffset,
 * which also shows or hides mBehind and reports progress to onSlide for subclasses. mOpen records
 * the target, not the position: showMenu and showContent set it, call the open or close listener,
 * then slide. The closed listener fires only when a slide ends at 0.
 */
package com.fenlezo.android.tuan800.widget.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Content above, menu behind: opening slides the content aside by the behind width and shows the
 * menu under it; closing slides it back. The content can also be dragged open or closed, and a
 * tap on the content while the menu shows closes it.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	private static final int ANIMATION_DURATION = 250;

	private FrameLayout mBehind;
	private FrameLayout mAbove;
	private int mMode = LEFT;
	private int mTouchMode = TOUCHMODE_MARGIN;
	/**
	 * Width of the menu in pixels, which is also how far the content moves when open.
	 */
	private int mBehindWidth;
	private int mShadowWidth;
	private Drawable mShadow;
	private float mFadeDegree;
	private boolean mOpen;
	private ValueAnimator mAnimator;
	private OnOpenListener mOnOpenListener;
	private OnCloseListener mOnCloseListener;
	private OnClosedListener mOnClosedListener;
	private float mDownX, mDownOffset;
	/**
	 * Becomes true once a drag passes the touch slop. It decides whether lifting the finger snaps
	 * by position or just closes the menu.
	 */
	private boolean mDragging;

	/** Called when the menu starts to open. */
	public interface OnOpenListener {
		public void onOpen();
	}

	/** Called when the menu starts to close. */
	public interface OnCloseListener {
		public void onClose();
	}

	/** Called once the menu is fully closed. */
	public interface OnClosedListener {
		public void onClosed();
	}

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBehind = new FrameLayout(context);
		// Hidden while closed, so the menu neither draws nor takes touches under the content.
		mBehind.setVisibility(INVISIBLE);
		mAbove = new FrameLayout(context);
		// The default menu width is four fifths of the screen, e.g. 576px on a 720px-wide screen.
		mBehindWidth = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
		addView(mBehind, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** LEFT puts the menu at the left edge, RIGHT at the right edge. */
	public void setMode(int mode) {
		mMode = mode;
		updateBehindLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchMode = touchMode;
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		updateBehindLayout();
	}

	private void updateBehindLayout() {
		mBehind.setLayoutParams(new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT,
				mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
		// An open menu jumps at once, without animation, to the new open offset, so the content
		// stays at the menu's edge.
		if (mOpen) {
			setOffset(openOffset());
		}
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** 0 leaves the menu as it is; up to 1 darkens it the more the menu is closed. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOnOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mOnCloseListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mOnClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		mOpen = true;
		if (mOnOpenListener != null) {
			mOnOpenListener.onOpen();
		}
		slideTo(openOffset(), animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		mOpen = false;
		if (mOnCloseListener != null) {
			mOnCloseListener.onClose();
		}
		slideTo(0, animate);
	}

	public void toggle() {
		if (mOpen) {
			showContent();
		} else {
			showMenu();
		}
	}

	private float openOffset() {
		// RIGHT opens with a negative offset, moving the content left. Example: a behind width of
		// 576 gives -576 for RIGHT and 576 for LEFT.
		return mMode == RIGHT ? -mBehindWidth : mBehindWidth;
	}

	/** Offset of the content: 0 closed, +-behind width open. */
	protected float getOffset() {
		return mAbove.getTranslationX();
	}

	protected void setOffset(float offset) {
		mAbove.setTranslationX(offset);
		mBehind.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
		// openRatio is the distance divided by the behind width, e.g. -288 with width 576 gives
		// 0.5. A zero width reports 0 and so never divides by zero.
		onSlide(mBehindWidth == 0 ? 0 : Math.abs(offset) / mBehindWidth, (int) offset);
		invalidate();
	}

	/** Called as the content moves; openRatio 0 closed to 1 open. */
	protected void onSlide(float openRatio, int offsetPixels) {
	}

	private void slideTo(final float target, boolean animate) {
		// A running slide is cancelled first so two animators never move the offset at once. The
		// cancelled slide's flag keeps it from finishing at its old target.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Without animation, or when already at the target, the offset is set once and the end is
		// handled right away, so onSlide and onClosed still fire.
		if (!animate || getOffset() == target) {
			setOffset(target);
			onSlideEnd(target);
			return;
		}
		// Starts from the current offset, so a slide that begins mid-drag or mid-animation
		// continues from where the content is.
		mAnimator = ValueAnimator.ofFloat(getOffset(), target);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCanceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// ValueAnimator calls onAnimationEnd after onAnimationCancel as well, so the flag
				// stops a cancelled slide from jumping to its target and firing onClosed.
				if (!mCanceled) {
					setOffset(target);
					onSlideEnd(target);
				}
			}
		});
		mAnimator.start();
	}

	private void onSlideEnd(float offset) {
		if (offset == 0 && mOnClosedListener != null) {
			mOnClosedListener.onClosed();
		}
	}

	private boolean canStartDrag(MotionEvent ev) {
		if (mOpen) {
			return true;
		}
		if (mTouchMode == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		// Margin mode: only from the edge the menu comes out of.
		float margin = 24 * getResources().getDisplayMetrics().density;
		// The edge strip is 24dp, e.g. 48px at density 2: with RIGHT, x must be more than the
		// width minus 48.
		return mTouchMode == TOUCHMODE_MARGIN
				&& (mMode == RIGHT ? ev.getX() > getWidth() - margin : ev.getX() < margin);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With touches off and the menu closed, the children get every event. An open menu still
		// takes taps and closing drags.
		if (mTouchMode == TOUCHMODE_NONE && !mOpen) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownOffset = getOffset();
			mDragging = false;
			// A touch on the content beside an open menu is the content's: it closes the menu.
			return mOpen && isOnContent(ev.getX());
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// towardOpen is the direction that opens the menu: left for RIGHT, right for LEFT. A
			// move is intercepted only past the touch slop, in the opening direction when closed
			// or the closing direction when open, and only where canStartDrag allows it.
			boolean towardOpen = mMode == RIGHT ? dx < 0 : dx > 0;
			if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& (mOpen ? !towardOpen : towardOpen) && canStartDrag(ev)) {
				mDragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private boolean isOnContent(float x) {
		float offset = getOffset();
		// The content starts at offset when moved right and ends at width + offset when moved
		// left. Example: width 720 and offset -576 put every x below 144 on the content.
		return offset > 0 ? x > offset : x < getWidth() + offset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on DOWN keeps the rest of the gesture coming here, which lets a tap
			// on the content close the menu on UP.
			return mOpen && isOnContent(ev.getX());
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mDragging = true;
			}
			if (mDragging) {
				float offset = mDownOffset + ev.getX() - mDownX;
				float open = openOffset();
				// Clamps the offset between 0 and openOffset, whatever its sign. Example: with
				// -576, a drag to -700 stops at -576 and one to 20 stops at 0.
				offset = open > 0 ? Math.max(0, Math.min(open, offset)) : Math.min(0, Math.max(open, offset));
				setOffset(offset);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap without a drag closes the menu. After a drag the menu snaps open past half the
			// behind width, e.g. beyond 288 of 576, and closed otherwise.
			if (!mDragging) {
				showContent();
			} else if (Math.abs(getOffset()) > mBehindWidth / 2) {
				showMenu();
			} else {
				showContent();
			}
			mDragging = false;
			return true;
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float offset = getOffset();
		if (offset == 0) {
			return;
		}
		if (mFadeDegree > 0) {
			// The fade weakens as the menu opens: degree 0.5 at half open gives 0.5 * 255 * 0.5,
			// which truncates to 63.
			int alpha = (int) (mFadeDegree * 255 * (1 - Math.abs(offset) / mBehindWidth));
			int left = offset > 0 ? 0 : (int) (getWidth() + offset);
			canvas.save();
			canvas.clipRect(left, 0, left + Math.abs(offset), getHeight());
			canvas.drawColor(Color.argb(alpha, 0, 0, 0));
			canvas.restore();
		}
		if (mShadow != null && mShadowWidth > 0) {
			// edge is where the content meets the menu; the shadow is drawn mShadowWidth pixels
			// wide on the menu side of that edge.
			int edge = offset > 0 ? (int) offset : (int) (getWidth() + offset);
			mShadow.setBounds(offset > 0 ? edge - mShadowWidth : edge, 0, offset > 0 ? edge : edge + mShadowWidth,
					getHeight());
			mShadow.draw(canvas);
		}
	}
}
