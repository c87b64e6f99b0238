/*
 * Builds a scrolling row of radio-button tabs from a title array, with an indicator bar below, and
 * keeps both in step with a ViewPager. setViewPager must come before initData, because initData
 * selects page 0 on the pager. Pager scroll callbacks move the indicator and scroll the row.
 * Checking a tab moves the pager, and a newly selected page checks its tab.
 */
package com.fenlezo.android.tuan800.widget.pageindicator;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.fenlezo.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 为如果有下标根据滑动位置变化就移动。
 */
public class PageIndicatorView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener,
		ViewPager.OnPageChangeListener {

	private int PAGE_TAB_WIDTH;// 单个标签宽度
	/**
	 * Only onCheckedChanged updates this value.
	 */
	private int mPosition;// 滑动ViewPager时，目前页面的位置
	private RadioGroup mTabGroup;// 标签容器
	private IndicatorView mIndicator;// 滑动ViewPager时，底标移动效果
	private LayoutInflater mInflater;
	private HorizontalScrollView mHorizontalScrollView;
	/**
	 * Holds the last pager scroll state, so onPageSelected can skip resetting the indicator while
	 * a swipe is in progress.
	 */
	private int mScrollState;
	private List<RadioButton> radioButtonList;
	private int mScreenWidth;
	private Activity mContext;
	/**
	 * Holds the previous scrollCounts, so the row is scrolled only by the change since the last
	 * callback.
	 */
	private int lastOffset;
	private int scrollX;
	private String[] titles;
	private ViewPager mViewPager;

	public PageIndicatorView(Context context) {
		super(context);
		init();
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The context must be an Activity, or this cast throws.
		mContext = (Activity) getContext();
		mInflater = LayoutInflater.from(getContext());
		View view = mInflater.inflate(R.layout.pager_indicator_view, this);
		mScreenWidth = getDisplayWidth(mContext);
		radioButtonList = new ArrayList<RadioButton>();
		mTabGroup = (RadioGroup) view.findViewById(R.id.tab_content);
		mIndicator = (IndicatorView) view.findViewById(R.id.indicatorView);
		mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.hor_scroll_view);
	}

	/**
	 * @param title 标题
	 */
	public void initData(String[] title) {
		// The titles must not be empty: calculatePageWidth divides by their count, and initChecked
		// reads the first button.
		this.titles = title;
		initTabValue();
		initChecked(0);
	}

	public void initChecked(int checkedId) {
		mViewPager.setCurrentItem(checkedId);
		radioButtonList.get(checkedId).setChecked(true);
		indicatorTranslate(checkedId, 0);
	}

	public void setViewPager(ViewPager v) {
		mViewPager = v;
		mViewPager.setOnPageChangeListener(this);
	}

	public void setTabTitles(int index, String tag) {
		radioButtonList.get(index).setText(tag);
	}

	public void setTabCheck(int position) {
		radioButtonList.get(position).setChecked(true);
	}

	public int getCurrentPosition() {
		return mPosition;
	}

	/**
	 * 初始化选项卡
	 */
	private void initTabValue() {
		calculatePageWidth();
		// Clearing first lets a repeated initData rebuild the tabs without duplicates.
		mTabGroup.removeAllViews();
		radioButtonList.clear();

		RadioButton radioButton;
		int count = titles.length;
		for (int i = 0; i < count; i++) {
			radioButton = (RadioButton) mInflater.inflate(R.layout.hor_scrollpage_tab_item, null);
			// The index stored as the tag is read back in onCheckedChanged to find the page.
			radioButton.setTag(i);
			radioButton.setText(titles[i]);
			if (i != count - 1)
				radioButton
						.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_deal_filter_divider, 0);
			radioButton.setLayoutParams(new ViewGroup.LayoutParams(PAGE_TAB_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT));
			radioButton.setOnCheckedChangeListener(this);
			radioButtonList.add(radioButton);
			mTabGroup.addView(radioButton);
		}
		mIndicator.setPageWidthAndCounts(PAGE_TAB_WIDTH, titles.length);
	}

	/**
	 * 底标位置更新
	 *
	 * @param currentPage    当前页卡位置
	 * @param offsetPosition 当前页卡移动偏移率(0~1)
	 */
	private void indicatorTranslate(int currentPage, float offsetPosition) {
		mIndicator.translateView(currentPage, offsetPosition);
	}

	private void calculatePageWidth() {
		int containerWidth = mScreenWidth;
		if (titles.length > 4) {
			// With more than four tabs, each tab is 2/9 of the screen width, and the division
			// comes first: 1000 / 9 * 2 = 222.
			PAGE_TAB_WIDTH = containerWidth / 9 * 2;
		} else {
			// With four or fewer tabs they share the width equally, so 1080 / 3 gives 360 each.
			PAGE_TAB_WIDTH = containerWidth / titles.length;
		}
	}

	private int getDisplayWidth(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		indicatorTranslate(position, positionOffset);
		int scrollCounts;
		// Moving forward gives a positive distance: with a width of 240 and an offset of 0.5, that
		// is 120. Moving back gives (offset - 1) * width, so an offset of 0.25 gives -180.
		if (position >= mPosition)
			scrollCounts = (int) (PAGE_TAB_WIDTH * positionOffset);
		else
			scrollCounts = (int) ((positionOffset - 1) * PAGE_TAB_WIDTH);
		scrollX = scrollCounts - lastOffset;
		// On the first two and last two pages the row does not scroll, but lastOffset is still
		// updated.
		if (position <= 1 || position >= titles.length - 2) {
		} else {
			mHorizontalScrollView.scrollBy(scrollX, 0);
		}
		lastOffset = scrollCounts;
	}

	@Override
	public void onPageSelected(int position) {
		setTabCheck(position);
		// The indicator is snapped only when the pager is idle, because during a swipe
		// onPageScrolled already moves it.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			indicatorTranslate(position, 0);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			int intent = (Integer) buttonView.getTag();
			if (radioButtonList != null && radioButtonList.size() > 0
					&& radioButtonList.get(intent) != null) {
				// Jumps of more than two pages switch without animation.
				if (Math.abs(intent - mPosition) > 2) {
					mViewPager.setCurrentItem(intent, false);
				} else {
					mViewPager.setCurrentItem(intent);
				}
				mPosition = intent;
				// With fewer than three tabs the row is not scrolled.
				if (mTabGroup.getChildAt(2) == null)
					return;
				// The chosen tab is scrolled to where the third tab sits, so tab 5 at width 240
				// gives 1200 - 480 = 720. Tabs 0 and 1 give a negative target, which the scroll
				// view clamps to its start.
				mHorizontalScrollView.smoothScrollTo(((intent > 1) ? radioButtonList.get(intent).getLeft() : 0)
						- mTabGroup.getChildAt(2).getLeft(), 0);
			}
		}
	}

}
