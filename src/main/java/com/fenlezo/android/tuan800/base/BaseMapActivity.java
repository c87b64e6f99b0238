package com.fenlezo.android.tuan800.base;

import com.fenlezo.android.framework.analytics.Analytics;
import com.mapbar.android.maps.MapActivity;

/**
 * Base of the screens that show a com.mapbar.android.maps MapView; like BaseActivity it reports
 * resume and pause to Analytics.
 */
public abstract class BaseMapActivity extends MapActivity {

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}
}
