/*
 * Turns five inflated radio buttons into one exclusive distance choice and reports the chosen
 * distance as a double. Exclusivity is kept in code: onCheckedChanged unchecks the button recorded
 * in mChecked, records the new id, and calls callBack. callBack maps the id to a distance and
 * passes it to the listener.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.fenlezo.android.R;

public class DistanceRangeView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

	interface DistanceOnSelectedListener {
		void onSelected(double checkedDistance);
	}

	private RadioButton mFiveHundred;
	private RadioButton mOneKilometer;
	private RadioButton mTwoKilometer;
	private RadioButton mFiveKilometer;
	private RadioButton mAllCity;

	private DistanceOnSelectedListener listener;

	/**
	 * Id of the button treated as selected. It starts at the two-kilometer button, so a first tap
	 * on that button reports nothing.
	 */
	private int mChecked;

	public DistanceRangeView(Context context) {
		super(context);
		init();
	}

	public DistanceRangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {

		// Inflating with this view as root attaches the layout's children to it, so rootView is
		// this view and the lookups search its children.
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.include_distance_range, DistanceRangeView.this);
		mFiveHundred = (RadioButton) rootView.findViewById(R.id.rb_five_hundred_meter);
		mOneKilometer = (RadioButton) rootView.findViewById(R.id.rb_one_kilometer);
		mTwoKilometer = (RadioButton) rootView.findViewById(R.id.rb_two_kilometer);
		mFiveKilometer = (RadioButton) rootView.findViewById(R.id.rb_five_kilometer);
		mAllCity = (RadioButton) rootView.findViewById(R.id.rb_all_city);
		mChecked = R.id.rb_two_kilometer;
		setListeners();
	}

	private void setListeners() {
		mFiveHundred.setOnCheckedChangeListener(this);
		mOneKilometer.setOnCheckedChangeListener(this);
		mTwoKilometer.setOnCheckedChangeListener(this);
		mFiveKilometer.setOnCheckedChangeListener(this);
		mAllCity.setOnCheckedChangeListener(this);

	}

	public void setOnSelectedListener(DistanceOnSelectedListener l) {
		listener = l;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the old button fires this method again for that button. Because mChecked
		// still holds its id at that moment, the nested call is skipped, so mChecked must be
		// updated only after the uncheck. Example: with 2 km selected, tapping 5 km unchecks 2 km
		// (the nested call is ignored), then records the 5 km id and reports 5.0.
		if (buttonView.getId() != mChecked) {
			setCheckedStateForView(mChecked, false);
			mChecked = buttonView.getId();
			callBack(mChecked);
		}
	}

	private void callBack(int checkedId) {
		// A listener must be set before the user changes the selection, or this throws.
		if (listener == null)
			throw new NullPointerException("the listener is null");
		// An id matching none of the five cases falls back to 10, the same value as the whole-city
		// option.
		double checkedDistance = 10;
		switch (checkedId) {
			case R.id.rb_five_hundred_meter:
				checkedDistance = 0.5;
				break;
			case R.id.rb_one_kilometer:
				checkedDistance = 1.0;
				break;
			case R.id.rb_two_kilometer:
				checkedDistance = 2.0;
				break;
			case R.id.rb_five_kilometer:
				checkedDistance = 5.0;
				break;
			case R.id.rb_all_city:
				checkedDistance = 10.0;
				break;
		}
		listener.onSelected(checkedDistance);
	}

	private void setCheckedStateForView(int viewId, boolean checked) {
		// A missing view or one that is not a RadioButton is skipped silently.
		View checkedView = findViewById(viewId);
		if (checkedView != null && checkedView instanceof RadioButton) {
			((RadioButton) checkedView).setChecked(checked);
		}
	}

}
