/*
 * Collects event and page-stay records in a static in-memory list and uploads them in batches.
 * init supplies the name tables and URLs. onEvent, onResume and onPause append records through the
 * synchronized record method. flush moves the list into a POST to the log URL and puts it back at
 * the front when the response is not 200. The first flush that has an info URL also posts the
 * header on its own.
 */
package com.fenlezo.android.framework.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用内统计：记录事件和页面停留，flush() 时连同头信息 POST 到 config.xml 的 log-url；
 * 头信息每个进程先向 info-url 发一次。事件名、页面按 config.xml 的 event/ui 表换成标记，
 * 表里没有的用原名（页面用类的简单名）。
 */
public class Analytics {
	private static Map<String, String> mEvents = new HashMap<String, String>();
	private static Map<String, String> mUis = new HashMap<String, String>();
	private static String mInfoUrl;
	private static String mLogUrl;
	private static boolean mInfoSent;
	private static AbstractAnalyticsInfo mAnalyticsInfo;
	private static final List<JSONObject> mRecords = new ArrayList<JSONObject>();
	/**
	 * Keyed by the activity's full class name, so two live instances of one class share a single
	 * entry.
	 */
	private static final Map<String, Long> mResumeTimes = new HashMap<String, Long>();

	public static void init(Map<String, String> events, Map<String, String> uis, String infoUrl, String logUrl) {
		mEvents = events;
		mUis = uis;
		mInfoUrl = infoUrl;
		mLogUrl = logUrl;
	}

	public static AbstractAnalyticsInfo getAnalyticsInfo() {
		return mAnalyticsInfo;
	}

	public static void setAnalyticsInfo(AbstractAnalyticsInfo info) {
		mAnalyticsInfo = info;
	}

	public static void onEvent(Context context, String event, String... params) {
		String tag = mEvents.get(event);
		// Params are joined with commas. onEvent(ctx, "buy", "a", "b") records params "a,b" under
		// buy's tag, or under "buy" when the table has none.
		record("e", tag != null ? tag : event, TextUtils.join(",", params), 0);
	}

	public static synchronized void onResume(Activity activity) {
		mResumeTimes.put(activity.getClass().getName(), System.currentTimeMillis());
	}

	public static synchronized void onPause(Activity activity) {
		String className = activity.getClass().getName();
		// remove, not get: a second onPause without a new onResume records duration 0, and record
		// then leaves the duration key out.
		Long start = mResumeTimes.remove(className);
		String ui = mUis.get(className);
		record("p", ui != null ? ui : activity.getClass().getSimpleName(), "",
				start == null ? 0 : System.currentTimeMillis() - start);
	}

	private static synchronized void record(String type, String name, String params, long duration) {
		try {
			JSONObject r = new JSONObject();
			r.put("type", type).put("name", name).put("params", params).put("time", System.currentTimeMillis());
			if (duration > 0) {
				r.put("duration", duration);
			}
			mRecords.add(r);
		} catch (JSONException e) {
			// 只放字符串和整数，不会发生
		}
	}

	/**
	 * 上传缓存的记录；没有 log-url 时丢弃。上传失败的记录留待下次。
	 */
	public static synchronized void flush() {
		// With no log URL, records are dropped instead of being kept in the list.
		if (TextUtils.isEmpty(mLogUrl)) {
			mRecords.clear();
			return;
		}
		// The header is built once here and used for both posts. It is an empty string when no
		// info object has been set.
		String header = mAnalyticsInfo == null ? "" : mAnalyticsInfo.getLogHeader();
		if (!mInfoSent && !TextUtils.isEmpty(mInfoUrl)) {
			// Set before sending, so the info post is made only once per process, even if it
			// fails.
			mInfoSent = true;
			send(mInfoUrl, header, null);
		}
		if (mRecords.isEmpty()) {
			return;
		}
		// A copy is sent and the shared list is cleared, so records added while the post runs stay
		// out of this batch.
		final List<JSONObject> sent = new ArrayList<JSONObject>(mRecords);
		mRecords.clear();
		send(mLogUrl, header, sent);
	}

	private static void send(String url, String header, final List<JSONObject> records) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("header", header);
		if (records != null) {
			params.put("logs", new JSONArray(records).toString());
		}
		HttpRequester requester = new HttpRequester();
		requester.setParams(params);
		ServiceManager.getNetworkService().post(url, new NetworkService.ICallback() {
			@Override
			public void onResponse(int status, String result) {
				// Only log batches are re-queued, because the info post passes null records.
				// addAll at index 0 puts the failed batch ahead of records logged since, which
				// keeps time order.
				if (records != null && status != 200) {
					// The callback can run on another thread, so it takes the same class lock that
					// the static synchronized methods hold.
					synchronized (Analytics.class) {
						mRecords.addAll(0, records);
					}
				}
			}
		}, requester);
	}
}
