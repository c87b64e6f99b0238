/*
 * Application entry point that schedules an alarm, caches display metrics and sets up a shared
 * image fetcher before updating table data. It also keeps the last location fix in static fields
 * and clears it about 100 seconds after the latest fix using a shared daemon timer.
 */
package com.fenlezo.android.tuan800;

import android.location.Location;
import android.util.DisplayMetrics;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.image.ImageFetcher;
import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.android.framework.util.AlarmSign;
import com.fenlezo.android.tuan800.utils.DbUpdateUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TuanGouApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		new AlarmSign(this).setAlarmTime();
		getDisplayMetrics();
		mFetcher = new ImageFetcher(this);
		// Gives the image memory cache 20% of the available memory.
		mFetcher.setMemCacheSizePercent(this, .2f);
		
		DbUpdateUtils.updateTableData();
	}
	
	/**
	 * Shared static fetcher; onLowMemory flushes it, so it must be set in onCreate first.
	 */
	public static ImageFetcher mFetcher;

	public static DisplayMetrics mDisplayMetrics;

	public DisplayMetrics getDisplayMetrics() {
		if (mDisplayMetrics == null) {
			mDisplayMetrics = getResources().getDisplayMetrics();
		}
		return mDisplayMetrics;
	}
	
	/**
	 * Volatile because the timer thread sets these to null while other threads read them.
	 */
	public static volatile Location mLocation;
	public static volatile MAddress mMAddress;
	
	private static Timer mLocatedTimer;
	private static LocatedTimerTask mLocatedTask;
	/**
	 * Despite its name, this records a new fix, saves its coordinates for AnalyticsInfo, and
	 * restarts the expiry countdown.
	 */
	public static void clearLocatedTimer(Location location, MAddress mAddress) {
		if (mLocatedTimer == null) {
			// Daemon timer, so it does not keep the process alive.
			mLocatedTimer = new Timer(true);
		}
		
		mMAddress = mAddress;
		mLocation = location;
		PreferencesUtils.putString("latitude_current", String.valueOf(location.getLatitude()));
		PreferencesUtils.putString("longitude_current", String.valueOf(location.getLongitude()));
		// Cancelling the old task and purging it means only the newest fix's countdown can clear
		// the fields.
		if (mLocatedTask != null) {
			mLocatedTask.cancel();
		}
		mLocatedTimer.purge();
		mLocatedTask = new LocatedTimerTask();
		mLocatedTimer.schedule(mLocatedTask, 0, 1000);
	}
	
	// Clears the cached location after about 100 ticks of one second each
	private static class LocatedTimerTask extends TimerTask {
		private int limit = 100;
		@Override
		public void run() {
			// First run at 0 s sees 100; the 101st run, at about 100 s, sees 0 and clears.
			if (limit-- == 0) {
				cancelSelf();
				mMAddress = null;
				mLocation = null;
			}
		}
		private void cancelSelf() {
			cancel();
		}
	}
	
	@Override
	public void onLowMemory() {
		// Frees cached images before the framework handles low memory.
		mFetcher.flushCache();
		super.onLowMemory();
	}
}
