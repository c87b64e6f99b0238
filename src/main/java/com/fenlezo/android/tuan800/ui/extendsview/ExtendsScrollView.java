/*
 * A ScrollView that reports its vertical scroll offset to one optional listener.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ExtendsScrollView extends ScrollView {
	private ScrollListener mScrollListener;

	public ExtendsScrollView(Context context) {
		super(context);
	}

	public ExtendsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The framework calls computeScroll as the view draws, so the listener gets getScrollY on
	 * every pass, even when the offset has not changed.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();

		if(mScrollListener != null) {
			mScrollListener.onScroll(this, getScrollY());
		}
	}

	public void setOnScrollListener(ScrollListener scrollListener) {
		this.mScrollListener = scrollListener;
	}

	public interface ScrollListener {
		void onScroll(View scrollView, int y);
	}
}
