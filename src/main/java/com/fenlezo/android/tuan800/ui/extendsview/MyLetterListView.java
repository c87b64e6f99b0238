/*
 * Draws the index letters in equal vertical slots and highlights the one under the finger. Each
 * touch maps its y position to a slot index, and the letter is reported only when that index
 * changes. Lifting or cancelling the touch clears the highlight, and setContent swaps in new
 * letters and redraws.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar: draws the letters top to bottom in equal slots and, while a finger is down
 * on it, reports the letter under the finger each time it changes.
 */
public class MyLetterListView extends View {
	/** Default index: located city, recent cities, hot cities, then A to Z. */
	private String[] mLetters = { "*", "$", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener mListener;
	/**
	 * -1 means no letter is touched; otherwise it is the highlighted index into mLetters.
	 */
	private int mChoose = -1;
	private Paint mPaint = new Paint();

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The array is used by both drawing and touch handling, so after this call every index refers
	 * to the new letters.
	 */
	public void setContent(String[] letters) {
		mLetters = letters;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn for an empty array, which also keeps the slot height from being a
		// division by zero.
		if (mLetters.length == 0) {
			return;
		}
		// Example: a height of 580 with 29 letters gives slots of 20 px.
		float slot = getHeight() / (float) mLetters.length;
		mPaint.setAntiAlias(true);
		// Text size is 80% of the slot height or of the view width, whichever is smaller, so each
		// letter fits both ways.
		mPaint.setTextSize(Math.min(slot * 0.8f, getWidth() * 0.8f));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < mLetters.length; i++) {
			mPaint.setColor(i == mChoose ? Color.rgb(253, 97, 2) : Color.GRAY);
			// The baseline sits 80% of the way down each slot; e.g. with a slot of 20, letter 3 is
			// drawn at y 76.
			canvas.drawText(mLetters[i], getWidth() / 2f, slot * i + slot * 0.8f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			invalidate();
			return true;
		}
		// Example: with a height of 580 and 29 letters, y 95 gives 95/580 × 29 = 4.75, truncated
		// to index 4, which is "B".
		int index = (int) (event.getY() / getHeight() * mLetters.length);
		// Touches above or below the view give indexes out of range and are dropped; staying in
		// the same slot does not notify again.
		if (index >= 0 && index < mLetters.length && index != mChoose) {
			mChoose = index;
			invalidate();
			if (mListener != null) {
				mListener.onTouchingLetterChanged(mLetters[index]);
			}
		}
		// Returns true for every event, ACTION_DOWN included, so the view keeps receiving the rest
		// of the gesture.
		return true;
	}
}
