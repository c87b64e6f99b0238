/*
 * Moves a view's layout height in a straight line, following the interpolated time, from a start
 * value to an end value. The view is laid out again on every frame.
 */
package com.fenlezo.android.tuan800.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from one value to another.
 */
public class ExpandAnimation extends Animation {
	private View mView;
	private int mFromHeight;
	private int mToHeight;

	public ExpandAnimation(View view, int fromHeight, int toHeight) {
		mView = view;
		mFromHeight = fromHeight;
		mToHeight = toHeight;
		// Fixed at 300 ms; a caller can still change it with setDuration after construction.
		setDuration(300);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: going from 0 to 200 with interpolatedTime 0.25 gives a height of 50.
		mView.getLayoutParams().height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
		// Changing the layout params alone does not re-measure the view; requestLayout makes the
		// new height take effect.
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
