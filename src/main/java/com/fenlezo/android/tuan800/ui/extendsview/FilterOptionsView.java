/*
 * Lays out FilterOption names as fixed-width, single-line tags, three to a horizontal row, with
 * the rows stacked vertically. setList works out the tag width from the width passed in, rebuilds
 * all rows and records each tag in mViewList, tagged with its FilterOption. Click listeners reach
 * only the tags that exist when setOnEachItemClickListener runs, so it must follow setList.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.FilterOption;

import java.util.ArrayList;
import java.util.List;

public class FilterOptionsView extends LinearLayout {
	private int mWidth;
	private int textPadding;
	private int mTvMargin;
	private int mTvWidth;
	private float textSize;
	private LayoutParams mTextLayoutParams;
	/**
	 * Every tag in list order, each carrying its FilterOption as view tag; setList clears it
	 * before rebuilding.
	 */
	public List<TextView> mViewList;
	private DisplayMetrics mDisplayMetrics;

	@TargetApi(11)
	public FilterOptionsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public FilterOptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public FilterOptionsView(Context context) {
		super(context);

		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		Resources res = getResources();
		mDisplayMetrics  = getContext().getResources().getDisplayMetrics();
		mViewList = new ArrayList<TextView>();
		mTextLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);
		textSize = res.getDimension(R.dimen.option_view_text_size);
		textPadding = dipToPx(10);
		// Each tag gets 10dp left and right margins and 20dp below. Three tags therefore take 60dp
		// of margin, the same 6 × 10dp that calculateTextWidth subtracts.
		mTextLayoutParams.setMargins(textPadding, 0, textPadding, textPadding * 2);
	}

	public void setList(List<FilterOption> list, int width) {
		calculateTextWidth(width);
		// Removes old rows and views so that repeated calls don't stack tags.
		if (getChildCount() > 0) {
			removeAllViews();
			mViewList.clear();
		}

		if (list != null ) {
			int i = 0;
			boolean onWidth = false;
			boolean isLast = false;
			List<TextView> layoutList = new ArrayList<TextView>();
			// Fills rows until the fourth item finds a full row. With 4 items, the loop builds row
			// [0,1,2] and exits with i = 3 and onWidth set, and the block below adds [3].
			while (i < list.size() - 1) {
				layoutList.clear();
				LinearLayout layoutRow = generateLayout();
				// The last item sets isLast, which tells the block below that the final row is
				// already built.
				for (int j = i; j < list.size(); j++) {
					TextView mText = generateTextView(list.get(j).name);
					if (isOverWidth(layoutRow, mText, layoutList)) {
						i = j;
						onWidth = true;
						break;
					}
					mText.setTag(list.get(j));
					mViewList.add(mText);
					layoutList.add(mText);
					layoutRow.addView(mText, mTextLayoutParams);

					if (j == list.size() - 1) {
						i = j;

						isLast = true;
					}
				}
				if (i == 0)
					break;
				addView(layoutRow);
			}
			//处理大于一行 最后一行只有1个的时候
			if (i == list.size() - 1 && onWidth && !isLast) {
				LinearLayout layoutRow = generateLayout();
				TextView mText = generateTextView(list.get(i).name);
				mText.setTag(list.get(i));
				mViewList.add(mText);
				layoutList.add(mText);
				layoutRow.addView(mText, mTextLayoutParams);
				addView(layoutRow);
			}
			//只有1条的时候
			if (list.size() == 1) {
				LinearLayout layoutRow = generateLayout();
				TextView mText = generateTextView(list.get(i).name);
				mText.setTag(list.get(i));
				mViewList.add(mText);
				layoutList.add(mText);
				layoutRow.addView(mText, mTextLayoutParams);
				addView(layoutRow);
			}

		}
	}

	private void calculateTextWidth(int width) {
		mTvMargin = dipToPx(5);

		mWidth = width;
		// Equal share of the width after 16dp twice and six 10dp margins. At density 2 and width
		// 600px: (600 − 32 − 120) / 3 = 149px.
		mTvWidth = (mWidth - dipToPx(8) * 2 - dipToPx(10) * 6) / 3;
	}

	private LinearLayout generateLayout() {
		LinearLayout layoutRow = new LinearLayout(getContext());
		layoutRow.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutRow.setLayoutParams(params);
		return layoutRow;
	}

	private TextView generateTextView(String name) {
		TextView mText = new TextView(getContext());
		mText.setText(name);
		// The fixed width keeps three tags per row; longer names are cut with an ellipsis.
		mText.setWidth(mTvWidth);
		mText.setTextColor(Color.parseColor("#6f6f6f"));
		mText.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_options_view_bg));
		mText.setGravity(Gravity.CENTER);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mText.setSingleLine();
		mText.setEllipsize(TextUtils.TruncateAt.END);
		mText.setClickable(true);
		return mText;
	}

	public void setTextBg(TextView t, boolean isSelect) {
		if (isSelect) {
			// Selection sets the selected state and orange text; clearing it restores the grey
			// used at creation.
			t.setSelected(true);
			t.setTextColor(Color.parseColor("#FD6000"));
		} else {
			t.setSelected(false);
			t.setTextColor(Color.parseColor("#6f6f6f"));
		}
	}

	// A row is full once it holds three items; the measured width is not used.
	private boolean isOverWidth(LinearLayout layoutRow, TextView mText,
								List<TextView> layoutList) {
		int oldWidth = calculateTotalWidth(layoutRow, layoutList);
		int newWidth = getTextWidth(mText) + oldWidth + textPadding * 6;
		if (layoutRow.getChildCount() >= 3 ) {
			return true;
		}
		return false;
	}

	private int getTextWidth(TextView mText) {
		Rect bounds = new Rect();
		String text = mText.getText().toString();
		TextPaint paint = mText.getPaint();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	/**
	 * Adds each tag's measured text width plus four paddings, then two more paddings per child of
	 * the row.
	 */
	private int calculateTotalWidth(LinearLayout layoutRow, List<TextView> list) {
		int width = 0;
		if (list.size() > 0) {
			for (TextView view : list) {
				int w = getTextWidth(view);
				width += w + textPadding * 4;
			}
			width += layoutRow.getChildCount()*2 * textPadding;
		}
		return width;
	}

	public void setOnEachItemClickListener(OnClickListener listener) {
		for (int j = 0; j < mViewList.size(); j++) {
			mViewList.get(j).setOnClickListener(listener);
		}
	}

	public int getViewWidth() {
		// Screen width less 80dp.
		return mDisplayMetrics.widthPixels - dipToPx(80);
	}

	private int dipToPx(float dip) {
		// Adding 0.5 rounds to the nearest pixel: at density 1.5, 5dp gives 7.5 + 0.5, which is
		// 8px.
		return (int) (mDisplayMetrics.density * dip + 0.5f);
	}
}
