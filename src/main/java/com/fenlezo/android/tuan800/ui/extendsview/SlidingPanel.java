/*
 * A vertical LinearLayout whose children, apart from the handle, are the content that is shown or
 * hidden together. open and close flip mOpen, change the content's visibility with or without a
 * height animation, and notify the listener only when the state actually changes. The animated
 * path measures each child's full height and runs ExpandAnimation between 0 and that height. When
 * the animation ends, it restores the original layout height and sets visibility from mOpen.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.ui.animation.ExpandAnimation;

/**
 * Panel at the top of a screen that opens to show its content and closes to hide it. A handle
 * (child v_expand_handle, or any view given getTouchListener) opens it when pulled down, closes
 * it when pushed up, and toggles it on a tap. It starts closed.
 */
public class SlidingPanel extends LinearLayout {
	/**
	 * Holds true only until onFinishInflate hides the content and sets it to false; a panel built
	 * in code without inflation keeps true.
	 */
	private boolean mOpen = true;
	private OnPanelListener mListener;

	public interface OnPanelListener {
		public void onPanelOpened(SlidingPanel panel);

		public void onPanelClosed(SlidingPanel panel);
	}

	public SlidingPanel(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children have been added, so they exist to be hidden; there is no
		// animation, so the panel is already closed at its first layout.
		setContentVisible(false, false);
		mOpen = false;
	}

	public void setOnPanelListener(OnPanelListener listener) {
		mListener = listener;
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void open(boolean animate) {
		// The guard makes repeated open calls do nothing, so the listener fires once per real
		// change.
		if (!mOpen) {
			mOpen = true;
			setContentVisible(true, animate);
			if (mListener != null) {
				mListener.onPanelOpened(this);
			}
		}
	}

	public void close(boolean animate) {
		if (mOpen) {
			mOpen = false;
			setContentVisible(false, animate);
			if (mListener != null) {
				mListener.onPanelClosed(this);
			}
		}
	}

	private void setContentVisible(final boolean visible, boolean animate) {
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			// The handle is left visible in both states so the panel can always be reopened.
			if (child.getId() == R.id.v_expand_handle) {
				continue;
			}
			if (!animate) {
				// Stops any running height animation before setting the visibility directly.
				child.clearAnimation();
				child.setVisibility(visible ? VISIBLE : GONE);
				continue;
			}
			// The child's declared height, e.g. WRAP_CONTENT, is saved so it can be restored after
			// the animation has overwritten it.
			final int height = child.getLayoutParams().height;
			child.setVisibility(VISIBLE);
			// Measured at most as wide as the panel and with unbounded height, to get the child's
			// full natural height even if it was GONE.
			child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int full = child.getMeasuredHeight();
			Animation animation = visible ? new ExpandAnimation(child, 0, full) : new ExpandAnimation(child, full, 0);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					child.getLayoutParams().height = height;
					// Visibility follows mOpen rather than this animation's direction, so a quick
					// open followed by a close ends in the state of the last call.
					child.setVisibility(mOpen ? VISIBLE : GONE);
				}
			});
			child.startAnimation(animation);
		}
	}

	/** Touch handling for the handle view. */
	public OnTouchListener getTouchListener() {
		return new OnTouchListener() {
			private float mDownY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mDownY = event.getRawY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Raw screen coordinates are used so that the handle moving does not distort
					// dy.
					float dy = event.getRawY() - mDownY;
					// Example: with a slop of 16, dy 40 opens the panel, dy -40 closes it, and dy
					// 5 counts as a tap and toggles it.
					if (Math.abs(dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
						if (mOpen) {
							close(true);
						} else {
							open(true);
						}
					} else if (dy > 0) {
						open(true);
					} else {
						close(true);
					}
				}
				// Consumes every event, so the handle receives the up event, and no click listener
				// set on the handle runs.
				return true;
			}
		};
	}
}
