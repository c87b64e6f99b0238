/*
 * Builds a row of equal-width TextView tabs, one for each adapter page. Tabs are titled by
 * TitleProvider when the adapter implements it, and by 1-based page numbers otherwise. It
 * registers itself as the pager's page-change listener and forwards every event to the listener
 * given to setOnPageChangeListener. mSelected is the state the coloring reads: setCurrentItem,
 * onPageSelected and notifyDataSetChanged each set it before the tabs are recolored.
 */
package com.fenlezo.android.tuan800.widget.pageindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip above a ViewPager: one tab a page, titled by the adapter's TitleProvider; the tab of
 * the current page is orange and a tap on a tab turns to its page.
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelected;
	private int mTextColor = Color.DKGRAY;
	/**
	 * Null until setTextSize is called, so tabs keep TextView's default size. Once set, it also
	 * applies to tabs rebuilt later.
	 */
	private Integer mTextSize;

	public TabPageIndicator(Context context) {
		super(context);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextColor(int color) {
		mTextColor = color;
		updateTabs();
	}

	public void setTextSize(int size) {
		mTextSize = size;
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextSize(size);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// setViewPager must come before setCurrentItem or notifyDataSetChanged, because both read
		// mViewPager.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mSelected = item;
		updateTabs();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch, so each call recreates click listeners and takes the text
		// size and colors from the fields again.
		removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A final copy of i for the click listener below, which turns the pager to this tab's
			// page and recolors the tabs at once.
			final int page = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			// The padding is in raw pixels, not dp.
			tab.setPadding(0, 16, 0, 16);
			if (mTextSize != null) {
				tab.setTextSize(mTextSize);
			}
			tab.setText(adapter instanceof TitleProvider ? ((TitleProvider) adapter).getTitle(i) : String.valueOf(i + 1));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(page);
				}
			});
			// A width of 0 with weight 1 gives each tab an equal share of the strip.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		mSelected = mViewPager.getCurrentItem();
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == mSelected ? Color.rgb(253, 97, 2) : mTextColor);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mSelected = position;
		updateTabs();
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
}
