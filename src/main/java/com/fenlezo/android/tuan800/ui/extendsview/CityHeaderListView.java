package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * List of sectioned content that reports the first visible row while it scrolls, so the screen
 * can show the section letter of that row.
 */
public class CityHeaderListView extends ListView implements AbsListView.OnScrollListener {
	private OnScrollHeaderBar mOnScrollHeaderBar;
	private int mScrollState = SCROLL_STATE_IDLE;

	public interface OnScrollHeaderBar {
		/** @param position flat adapter position of the first visible row */
		public void setOnScrollHeader(int position);
	}

	public CityHeaderListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public CityHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnScrollHeaderBar(OnScrollHeaderBar listener) {
		mOnScrollHeaderBar = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only scrolling by the user is reported, not layouts or setSelection jumps.
		if (mOnScrollHeaderBar != null && mScrollState != SCROLL_STATE_IDLE) {
			mOnScrollHeaderBar.setOnScrollHeader(firstVisibleItem - getHeaderViewsCount());
		}
	}
}
