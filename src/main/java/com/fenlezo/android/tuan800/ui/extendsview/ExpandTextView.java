/*
 * Shows text in a frame that each tap toggles between 80dp and the text's full height, animated
 * with ExpandAnimation. The full height comes from measureViewHeight.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.ui.animation.ExpandAnimation;

import java.lang.reflect.Method;

public class ExpandTextView extends LinearLayout {
	private FrameLayout mFrameLayout;
	private TextView mTextContent;

	public ExpandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_expand_text_view, this);

		mFrameLayout = (FrameLayout) findViewById(R.id.flayout_frame);
		mTextContent = (TextView) findViewById(R.id.tv_text_content);

		final int collapsedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				expandOrCollapse(mFrameLayout, mTextContent, collapsedHeight);
			}
		};
		this.setOnClickListener(clickListener);
	}

	public void setText(String text) {
		mTextContent.setText(text);
	}

	// 通过反射调用onMeasure，测量内容完整展开后的高度，失败时返回-1
	private int measureViewHeight(View container, View view) {
		int height = -1;
		try {
			Method method = view.getClass().getDeclaredMethod("onMeasure", Integer.TYPE, Integer.TYPE);
			method.setAccessible(true);
			// Capping the width at the container's width and leaving the height unbounded gives
			// the height the whole text needs. getDeclaredMethod searches only the view's own
			// class, so if that class does not itself declare onMeasure, the result stays -1.
			method.invoke(view, MeasureSpec.makeMeasureSpec(container.getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = view.getMeasuredHeight();
		} catch (Exception ignore) {
			// ignored
		}
		return height;
	}

	public void expandOrCollapse(final View container, final View view, final int collapsedHeight) {
		// A frame already shorter than the collapsed height has nothing hidden and is left alone.
		if (container.getHeight() < collapsedHeight) {
			return;
		}
		int measureViewHeight = measureViewHeight(container, view);

		final int expandedHeight = measureViewHeight < collapsedHeight ? collapsedHeight : measureViewHeight;
		// At exactly the collapsed height the frame grows to the measured height; otherwise it
		// shrinks back. With 160px collapsed and 400px measured, taps alternate 160 to 400 and 400
		// to 160. A -1 measurement keeps the target at 160.
		final int deltaValue = container.getHeight() <= collapsedHeight ? expandedHeight : collapsedHeight;
		ExpandAnimation expandAni = new ExpandAnimation(container, container.getHeight(), deltaValue);
		container.startAnimation(expandAni);
	}
}
