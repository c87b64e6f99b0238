/*
 * Feeds a ViewPager from a list of ready-made views, with each page being the view at that index.
 * A view is added to the container when its page is created and removed when the page is
 * destroyed.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over a fixed list of views, one view a page.
 */
public class CircleIndicatorPageAdapter extends PagerAdapter {
	/**
	 * Held by reference; the page count follows its current size, and a null list gives zero
	 * pages.
	 */
	private List<View> mViews;

	public CircleIndicatorPageAdapter(List<View> views) {
		mViews = views;
	}

	public View getItem(int position) {
		return mViews.get(position);
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself, so identity is enough to
		// match the two.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// A view can have only one parent, so it must be removed by destroyItem before its page is
		// instantiated again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
