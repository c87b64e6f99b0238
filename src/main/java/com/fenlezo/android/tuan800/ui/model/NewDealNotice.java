/*
 * Shows a status-bar notice with today's count of new group-buy deals at most once per day and
 * clears it after three seconds. showTitleNew parses the server JSON and records the day in
 * preferences. addNews posts the notification under id 0, and a Handler later runs the runnable
 * that cancels that id.
 */
package com.fenlezo.android.tuan800.ui.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDealNotice {
	private Context mContext;
	private NotificationManager mNews;

	public NewDealNotice(Context context) {
		mContext = context;
		mNews = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Compares today's day of year with the one stored under current_date; e.g. stored 45 and
	 * today 46, so it proceeds and stores 46. The day is stored only after today_order_count is
	 * read, so a body without that key lets a later call try again.
	 */
	public void showTitleNew(String news) {
		Calendar now = Calendar.getInstance();
		int formerDay = now.get(Calendar.DAY_OF_YEAR);
		int currentDay = PreferencesUtils.getInt("current_date");
		if (formerDay != currentDay) {
			try {
				JSONObject obj = new JSONObject(news);
				addNews(obj.getString("today_order_count"));
				PreferencesUtils.putInt("current_date", formerDay);
			} catch (JSONException e) {
				LogUtil.e(e);
			}
		}
	}

	/**
	 * Created on the constructing thread, so the cancel runs on that thread's looper.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			mNews.cancel(0);
		}
	};

	private void addNews(String num) {
		PendingIntent mNotifyPendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		// A count of "0" or any text containing a non-digit posts nothing.
		if (num.equals("0") || !isNumeric(num)) {
			return;
		}
		Notification notification = new Notification();
		notification.icon = R.drawable.app_tuan_notification_icon;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		/* 在状态栏提示的文字 */
		notification.tickerText = "今日更新" + num + "条团购";
		notification.setLatestEventInfo(mContext, "今日更新" + num + "条团购", "", mNotifyPendingIntent);
		/* 发一条通知 */
		mNews.notify(0, notification);
		handler.postDelayed(runnable, 3000);
	}

	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
}
