/*
 * Shows the month, day and weekday in three inflated TextViews. The date is read once, at
 * construction, in the GMT+8 zone, and the view does not update afterwards.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;

import java.util.Calendar;
import java.util.TimeZone;

public class IntegralDateView extends LinearLayout {

	private TextView mMonthText;
	private TextView mDayText;
	private TextView mWeekText;
	private String mMonth;
	private String mDay;
	private String mWay;
	private Context mContext;

	public IntegralDateView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public IntegralDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}


	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.include_integral_date, this);
		mMonthText = (TextView) findViewById(R.id.tv_integral_date_month);
		mDayText = (TextView) findViewById(R.id.tv_integral_date_day);
		mWeekText = (TextView) findViewById(R.id.tv_integral_date_week);
		setView();
	}

	private void setView(){
		Calendar c = Calendar.getInstance();
		// The zone is set before any field is read, so the date follows GMT+8 rather than the
		// device's zone; near midnight it can differ from the device's date.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// Calendar months start at 0, so January reads 0 and is shown as "1".
		mMonth =String.valueOf(c.get(Calendar.MONTH) + 1);
		mDay=String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		mWay=String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; each value is replaced by its
		// Chinese weekday name.
		if("1".equals(mWay)) {
			mWay ="星期天";
		}else if("2".equals(mWay)){
			mWay ="星期一";
		}else if("3".equals(mWay)){
			mWay ="星期二";
		}else if("4".equals(mWay)){
			mWay ="星期三";
		}else if("5".equals(mWay)){
			mWay ="星期四";
		}else if("6".equals(mWay)){
			mWay ="星期五";
		}else if("7".equals(mWay)){
			mWay ="星期六";
		}
		// The month number is shown with the 月 suffix; the day is shown as the bare number.
		mMonthText.setText(mMonth + "月");
		mDayText.setText(mDay);
		mWeekText.setText(mWay);
	}
}
