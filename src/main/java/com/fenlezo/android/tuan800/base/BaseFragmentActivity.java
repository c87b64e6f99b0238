/*
 * Fragment-capable base screen that counts launches from a push message and brackets each visible
 * period with Analytics resume and pause calls. It also gives subclasses backTips, a confirm
 * dialog that shuts the app down.
 */
package com.fenlezo.android.tuan800.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.tuan800.AnalyticsInfo;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.utils.CommonUtils;

public class BaseFragmentActivity extends FragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Push handling runs only when push_flag is true. Settings.systemInit comes first, then
		// the event with msgId (logged as "d:null" if absent), then CommonUtils.flush.
		if (null != intent) {
			if (getIntent().getBooleanExtra("push_flag", false)) {
				Settings.systemInit();
				String msgId = intent.getStringExtra("msgId");
				Analytics.onEvent(Application.getInstance(), "pc", "d:" + msgId);
				CommonUtils.flush();
			}
		}

	}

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

	protected void backTips() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_tip));
		builder.setMessage(getString(R.string.app_exit_message));
		builder.setPositiveButton(getString(R.string.app_sure), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Confirming logs and flushes the exit event and clears the login observers. It
				// then destroys the tracked activities and finishes this one.
				Analytics.onEvent(BaseFragmentActivity.this, "ce");
				analyticsFlush();
				Session2.getLoginObserver().removeAll();
				Settings.destroyActivities();
				finish();
				System.gc();
			}
		});
		builder.setNegativeButton(getString(R.string.app_cancel), null);
		builder.show();
	}

	public static void analyticsFlush() {
		// Being static, it needs no activity instance. It sets the AnalyticsInfo singleton first
		// if none is present.
		if (Analytics.getAnalyticsInfo() == null) {
			Analytics.setAnalyticsInfo(AnalyticsInfo.getInstance());
		}
		Analytics.flush();
	}
}
