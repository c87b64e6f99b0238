/*
 * A map filter bar with three text tabs (area, category, filter) that decides which of three
 * companion panels is visible: a distance panel, a category panel and a category filter panel. The
 * category and filter tabs close any open tab, call their callbacks and hide the panels not their
 * own. The area tab toggles the distance panel and marks itself with an up or down arrow. mCheckId
 * holds the tab drawn as open, and setContentViews must run before any tab is tapped, since click
 * handling uses those panels.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;

public class MapDealFilterBarView extends LinearLayout implements View.OnClickListener{
	/**
	 * True while the distance panel is open; the touch handler closes the panel only in that
	 * state.
	 */
	private boolean mAreaChecked;
	private boolean mSortChecked;
	private TextView mArea;
	private TextView mCategory;
	private TextView mFilter;
	/**
	 * Id of the tab currently drawn as open, or 0 when none is.
	 */
	private int mCheckId;
	private MapFilterContentView mContentView;
	private MapCategoryView mLiftView;
	private MapCategoryFilterView mRightView;
	private DealFilterOnClickListener listener;
	private CategoryOnclick mCategoryOnclick;
	private FilterOnclick mFilterOnclick;
	private Context mContext;
	private ContentOnclick mContentOnclick;

	private void debug(String m) {
		LogUtil.d("{DealFilter}---->" + m);
	}

	public MapDealFilterBarView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public MapDealFilterBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.include_map_deal_filter_bar, this);
		mArea = (TextView) view.findViewById(R.id.tv_map_all_area);
		mCategory = (TextView) view.findViewById(R.id.tv_map_all_category);
		mFilter = (TextView) view.findViewById(R.id.tv_map_filter);
		setListeners();
	}
	
	/**
	 * The raw string goes to the content view first and is then trimmed for display. A value
	 * ending in 0 loses its last two characters, so "3.0" shows as 3km while "1.5" stays 1.5km.
	 */
	public void setArea(String area) {
		if(mContentView!=null){
			mContentView.setTempSort(area);
		}
		if (area.endsWith("0")) {
			area = area.substring(0, area.length() - 2);
		}
		mArea.setText(area + "km");
	}


	public void setCategoryNameAndPic(String name,int picId) {
		mCategory.setText(name);
		mCategory.setCompoundDrawablesWithIntrinsicBounds(picId, 0, 0, 0);
	}

	public void setContentViews(MapFilterContentView mContentView, MapCategoryView leftView,
			MapCategoryFilterView rightView) {
		this.mContentView = mContentView;
		this.mLiftView = leftView;
		this.mRightView = rightView;
		setListener();
	}
	
	/**
	 * Same trimming on the string form of the double: 2.0 gives "2.0" and shows 2km, while 0.5
	 * shows 0.5km.
	 */
	public void setNearbyArea(double area) {
		String m = String.valueOf(area);
		if (m.endsWith("0")) {
			m = m.substring(0, m.length() - 2);
		}
		mArea.setText(m+"km");
	}

	private void setListeners() {
		mArea.setOnClickListener(this);
		mCategory.setOnClickListener(this);
		mFilter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The category and filter tabs close the open tab through setStatus, which throws when no
		// DealFilterOnClickListener is set and a tab is open. They then hide the panels that are
		// not theirs, leaving their own panel to the callback.
		switch (v.getId()) {
		case R.id.tv_map_all_category:
			closeFilterContent();
			mCategoryOnclick.onclick();
			mContentView.setVisibility(View.GONE);
			mRightView.setVisibility(View.GONE);
			break;
		case R.id.tv_map_filter:
			closeFilterContent();
			mFilterOnclick.onClick();
			mContentView.setVisibility(View.GONE);
			mLiftView.setVisibility(View.GONE);
			break;
		case R.id.tv_map_all_area:
			// Area flips mAreaChecked and then shares the default toggle. Tapping the open tab
			// closes it; tapping another tab closes the old one first and opens this one.
			mAreaChecked = !mAreaChecked;
			mRightView.setVisibility(View.GONE);
			mLiftView.setVisibility(View.GONE);
			// falls through to toggle the checked state
		default:
			if (mCheckId == v.getId()) {
				setCheckedStateForView(mCheckId, false);
				mCheckId = 0;
			} else {
				if (mCheckId != 0) {
					setCheckedStateForView(mCheckId, false);
				}
				setCheckedStateForView(v.getId(), true);
			}
			break;
		}
	}

	/**
	 * Draws the tab selected with an up arrow, or unselected with a down arrow, and shows or hides
	 * its panel; only the area id has one here. Opening records the id in mCheckId, while callers
	 * clear it themselves when closing. It throws if setContentViews has not run.
	 */
	private void setCheckedStateForView(int id, boolean checked) {
		if (mContentView == null) {
			throw new NullPointerException("the content view is null");
		}
		TextView view = (TextView) findViewById(id);
		if(checked){
			mCheckId = id;
			view.setSelected(checked);
			view.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.app_arrow_up, 0);
		}else{
			view.setSelected(checked);
			view.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.app_arrow_down, 0);
		}
		
		view.setCompoundDrawablePadding(10);
		setContentViewVisibleById(id, checked);
	}

	private void setContentViewVisibleById(int id, boolean flag) {
		switch (id) {
		case R.id.tv_map_all_area:
			if (flag)
				mContentView.setDistanceViewVisibility(View.VISIBLE);
			else {
				mSortChecked=flag;
				mContentView.setDistanceViewVisibility(View.GONE);
			}
			break;
		case 0:
			break;
		default:
			break;
		}
	}

	private void setListener() {
		// Every touch on the content view is consumed. While the distance panel is open, a touch
		// below the sort view's height closes it; if that height is 0, touches never close it.
		mContentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				int viewId = 0;
				int height = 0;
				if (mAreaChecked) {
					flag = true;
					viewId = R.id.tv_map_all_area;
					height = mContentView.getSortViewHeight();
				}
				if (flag && viewId > 0 && height > 0) {
					if (event.getY() > height
							|| (viewId == R.id.tv_map_all_category && event
									.getX() > getWidth() / 2)) {
						mCheckId = 0;
						mAreaChecked = false;
						setCheckedStateForView(viewId, false);
					}
				}
				return true;
			}
		});
		
		// Choosing a distance shows it on the area tab, closes the panel and forwards the value.
		// The DealFilterOnClickListener must be set by then.
		mContentView
				.setFilterOnSelectedListener(new MapFilterContentView.FilterValueOnClickListener() {
					@Override
					public void onSortWaySelectedListener(double type,
							String value) {
						setNearbyArea(type);
						mCheckId = 0;
						mAreaChecked = false;
						setCheckedStateForView(R.id.tv_map_all_area, false);
						listener.onDistanceSelectedListener(type);
					}
				});
	}


	/**
	 * Closes the given tab and its panel and clears mCheckId, also resetting mAreaChecked for the
	 * area tab. It throws when no DealFilterOnClickListener has been set.
	 */
	public void setStatus(int viewId) {
		if (listener == null)
			throw new NullPointerException("the listener is null");
		mCheckId = 0;
		if (viewId == R.id.tv_map_all_area) {
			mAreaChecked = false;
		}
		setCheckedStateForView(viewId, false);
	}
	

	/**
	 * Does nothing when no tab is open.
	 */
	public void closeFilterContent() {
		if (mCheckId != 0) {
			setStatus(mCheckId);
		}

	}
	
	
	public void setFilterOnclick(FilterOnclick filterOnclick){
		this.mFilterOnclick=filterOnclick;
	}

	public void setFilterContentSelectedListener(
			DealFilterOnClickListener listener) {
		this.listener = listener;
	}

	public void setCategoryOnclick(CategoryOnclick categoryOnclick){
		this.mCategoryOnclick=categoryOnclick;
	}
	
	public void setContentOnclick(ContentOnclick contentOnclick){
		this.mContentOnclick=contentOnclick;
	}
		
	public interface  FilterOnclick {
		public void onClick();
	}
	
	public interface DealFilterOnClickListener {
		public void onDistanceSelectedListener(double value);
	}
	
	public interface CategoryOnclick {
		public void onclick();
	}
	
	private interface ContentOnclick {
		public void onclick();
	}
}
