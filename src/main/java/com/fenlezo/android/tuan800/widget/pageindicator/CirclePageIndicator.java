/*
 * Draws one dot for each page of the bound ViewPager and fills the current page's dot. It follows
 * the pager by registering itself as the pager's page-change listener. Because it takes that
 * single slot, outside code gets page events through setOnPageChangeListener, and each callback
 * forwards to that listener after any update of its own. The dot count is read from the adapter
 * whenever the view is measured or drawn, so notifyDataSetChanged only requests a new layout and a
 * redraw.
 */
package com.fenlezo.android.tuan800.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one a page of the bound ViewPager; the current page's dot is filled orange. It
 * listens to the pager itself and passes the page events on to setOnPageChangeListener's
 * listener.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius in pixels: 3dp, e.g. 6px at density 2.
	 */
	private float mRadius;

	public CirclePageIndicator(Context context) {
		super(context);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mPagePaint.setStyle(Paint.Style.STROKE);
		mPagePaint.setColor(Color.GRAY);
		mFillPaint.setColor(Color.rgb(253, 97, 2));
	}

	/** Style of the dots of the pages not shown: FILL or STROKE. */
	public void setStyle(Paint.Style style) {
		mPagePaint.setStyle(style);
		invalidate();
	}

	private int getCount() {
		// With no pager or no adapter there are zero dots, and the view is only as wide as its
		// padding.
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		// Takes the filled dot from the pager, since no onPageSelected arrives for the page
		// already shown.
		mCurrentPage = view.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot gets a cell four radii wide, e.g. 5 pages at a 6px radius give 120px plus
		// padding. The height is one diameter plus 2px.
		int width = (int) (getCount() * mRadius * 4) + getPaddingLeft() + getPaddingRight();
		int height = (int) (mRadius * 2 + 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		float step = mRadius * 4;
		// Centers the row: the dots span count times step, and each center sits two radii into its
		// cell. Example: width 200, 5 dots and radius 6 give (200 - 120) / 2 + 12 = 52, then 76,
		// 100, 124 and 148.
		float left = (getWidth() - count * step) / 2 + mRadius * 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
		}
	}
}
