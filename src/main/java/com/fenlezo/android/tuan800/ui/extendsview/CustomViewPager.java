/*
 * Watches each touch sequence and saves where it went down. A move past the system touch slop on
 * either axis marks the sequence as a drag, and on ACTION_UP an unmoved sequence is reported to
 * the listener as a tap. Every event is still passed to ViewPager, so paging works as usual.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that also reports a tap (a touch that ends without moving past the touch slop).
 */
public class CustomViewPager extends ViewPager {
	private OnSingleTouchListener mOnSingleTouchListener;
	private float mDownX, mDownY;
	/**
	 * Reset on each ACTION_DOWN, so a drag affects only its own gesture.
	 */
	private boolean mMoved;

	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		mOnSingleTouchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The slop is in pixels scaled for this display.
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: with a slop of 16, moving 10 px across and 20 px down marks a move, because
			// the y distance passes 16.
			if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop) {
				mMoved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// ACTION_CANCEL is not handled here, so a cancelled gesture never reports a tap.
			if (!mMoved && mOnSingleTouchListener != null) {
				mOnSingleTouchListener.onSingleTouch();
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
