package com.fenlezo.android.tuan800.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Underline under a row of equal tabs; it follows the pager, sitting under tab position + offset.
 */
public class IndicatorView extends View {
	private Paint mPaint = new Paint();
	private int mPageWidth;
	private int mCount;
	private float mPosition;

	public IndicatorView(Context context) {
		super(context);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageWidthAndCounts(int pageWidth, int count) {
		mPageWidth = pageWidth;
		mCount = count;
		requestLayout();
		invalidate();
	}

	/** @param offset 0..1, how far the pager has moved from position toward the next page */
	public void translateView(int position, float offset) {
		mPosition = position + offset;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(resolveSize(mPageWidth * mCount, widthMeasureSpec), getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(Color.rgb(253, 97, 2));
		float left = mPosition * mPageWidth;
		canvas.drawRect(left, 0, left + mPageWidth, getHeight(), mPaint);
	}
}
