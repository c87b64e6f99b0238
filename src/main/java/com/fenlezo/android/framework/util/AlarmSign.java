/*
 * Schedules repeating broadcasts to AlarmReceiver that wake the device. The no-argument form fires
 * first one polling interval from now and then once every interval.
 */
package com.fenlezo.android.framework.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.polling.AlarmReceiver;

/**
 * 注册轮询闹铃：按 Config.POLLING_INTERVAL 重复发出 RA_ACTION 广播给 AlarmReceiver。
 */
public class AlarmSign {
	public static final String RA_ACTION = "com.fenlezo.android.framework.polling.RA_ACTION";

	private Context mContext;

	public AlarmSign(Context context) {
		mContext = context;
	}

	public void setAlarmTime() {
		setAlarmTime(RA_ACTION, System.currentTimeMillis() + Config.POLLING_INTERVAL, Config.POLLING_INTERVAL);
	}

	public void setAlarmTime(String action, long triggerAtMillis, long intervalMillis) {
		Intent intent = new Intent(mContext, AlarmReceiver.class).setAction(action);
		// Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent for the same
		// action, so a second call replaces the earlier alarm instead of adding one.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, sender);
	}
}
