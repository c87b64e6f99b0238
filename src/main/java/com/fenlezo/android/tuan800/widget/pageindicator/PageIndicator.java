package com.fenlezo.android.tuan800.widget.pageindicator;

import android.support.v4.view.ViewPager;

/**
 * Because this extends ViewPager.OnPageChangeListener, an implementation can be registered on the
 * pager directly. setOnPageChangeListener passes those events on to one more listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * Bind the indicator to a ViewPager.
	 *
	 * @param view
	 */
	public void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 *
	 * @param view
	 * @param initialPosition
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>Set the current page of both the ViewPager and indicator.</p>
	 *
	 * @param item
	 */
	public void setCurrentItem(int item);

	/**
	 * Set a page change listener which will receive forwarded events.
	 *
	 * @param listener
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that the data set has changed.
	 */
	public void notifyDataSetChanged();
}
