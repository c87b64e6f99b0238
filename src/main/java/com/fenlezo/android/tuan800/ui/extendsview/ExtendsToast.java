/*
 * Keeps a toast showing by re-showing it every 3 seconds on the main looper. A Timer stops this
 * after mDuration, which is 5000 ms unless setDuration is called before show.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class ExtendsToast {
	private Toast mToast;
	private Handler mHandler;
	private Context mContext;

	private Runnable mShowToastTask = new Runnable() {
		@Override
		public void run() {
			mToast.show();
			mHandler.postDelayed(mShowToastTask, 3 * 1000);
		}
	};

	private Timer mTimer;

	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			ExtendsToast.this.cancel();
			mTimer.cancel();
		}
	};

	private long mDuration;

	public ExtendsToast(Context context, String message) {
		mContext = context;
		mToast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
		mHandler = new Handler(mContext.getMainLooper());
		mTimer = new Timer();
		mDuration = 5000;
	}

	public ExtendsToast setText(String message) {
		mToast.setText(message);
		return this;
	}

	/**
	 * A Timer and a TimerTask can each be scheduled only once, so a second show on the same
	 * instance throws IllegalStateException.
	 */
	public void show() {
		mHandler.post(mShowToastTask);
		mTimer.schedule(mTimerTask, mDuration);
	}

	public void cancel() {
		mHandler.removeCallbacks(mShowToastTask);
		mToast.cancel();
	}

	public ExtendsToast setDuration(long duration) {
		mDuration = duration;
		return this;
	}
}
