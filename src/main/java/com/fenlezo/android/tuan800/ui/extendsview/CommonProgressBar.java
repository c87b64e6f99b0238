/*
 * A centred horizontal row holding an indeterminate progress circle followed by a loading text.
 * Both views are built in code by each constructor, so no layout resource is needed.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading indicator: a spinning progress circle with a "loading" text beside it.
 */
public class CommonProgressBar extends LinearLayout {

	public CommonProgressBar(Context context) {
		super(context);
		init();
	}

	public CommonProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(getContext()));
		TextView text = new TextView(getContext());
		text.setText("正在加载...");
		// Left padding keeps the text away from the spinner.
		text.setPadding(10, 0, 0, 0);
		addView(text);
	}
}
