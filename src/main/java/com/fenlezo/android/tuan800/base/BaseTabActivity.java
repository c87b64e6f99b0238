package com.fenlezo.android.tuan800.base;

import android.app.TabActivity;

import com.fenlezo.android.framework.analytics.Analytics;

/**
 * Base of tab-host screens; like BaseActivity it reports resume and pause to Analytics.
 */
public class BaseTabActivity extends TabActivity {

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
