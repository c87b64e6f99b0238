/*
 * Single-line TextView that scrolls its text as a marquee without end: init sets single line,
 * marquee ellipsizing and an unlimited repeat count (-1). isFocused always returns true, because
 * TextView runs its marquee for a focused view.
 */
package com.fenlezo.android.tuan800.ui.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line text that keeps scrolling (marquee) without needing the focus.
 */
public class MarqueeText extends TextView {

	public MarqueeText(Context context) {
		super(context);
		init();
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
