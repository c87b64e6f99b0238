/*
 * Date helpers built on SimpleDateFormat: parsing and formatting with any pattern, plus checks,
 * countdowns and millisecond values for server times in the full pattern. Every full-pattern
 * helper goes through parseFull, so a null or unparseable time becomes null there, and then false
 * or 0 in the callers. Each call makes a new formatter.
 */
package com.fenlezo.android.tuan800.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具
 */
public class DateUtils {

	private static final String FULL_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 按 pattern 解析，格式不符时返回 null
	 */
	public static Date parseDate(String text, String pattern) {
		// SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
		// over into the next year instead of failing.
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 按 pattern 格式化，date 为 null 时返回 ""
	 */
	public static String formatDate(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/** "yyyy-MM-dd HH:mm:ss"（日期与时间之间也可以是 T）解析成日期，格式不符时为 null */
	private static Date parseFull(String time) {
		// Replacing T lets ISO-style text such as 2014-01-05T10:20:30 parse with the
		// space-separated pattern.
		return time == null ? null : parseDate(time.replace("T", " "), FULL_PATTERN);
	}

	public static boolean afterNow(String time) {
		return afterNow(parseFull(time));
	}

	public static boolean afterNow(Date date) {
		return date != null && date.after(new Date());
	}

	/**
	 * 当前时间是否在 begin 与 end 之间（不含两端）
	 */
	public static boolean compareTime(String begin, String end) {
		Date b = parseFull(begin);
		Date e = parseFull(end);
		Date now = new Date();
		return b != null && e != null && now.after(b) && now.before(e);
	}

	/**
	 * 当天的标识，如 20140105
	 */
	public static String getYearConcatDay() {
		return formatDate(new Date(), "yyyyMMdd");
	}

	/**
	 * 距 time 还有多少秒，已过或无法解析时不大于 0
	 */
	public static long getDValueTime(String time) {
		Date date = parseFull(time);
		// Integer division truncates toward zero: 90500 ms ahead gives 90, and 500 ms already past
		// gives 0.
		return date == null ? 0 : (date.getTime() - System.currentTimeMillis()) / 1000;
	}

	/**
	 * 剩余秒数显示成 "1天2时3分4秒"
	 */
	public static String getDayRestTime(Context context, long seconds) {
		// Example: 90061 seconds is 1 day (86400), 1 hour (3600), 1 minute (60) and 1 second, so
		// the result is 1天1时1分1秒.
		return seconds / 86400 + "天" + seconds % 86400 / 3600 + "时" + seconds % 3600 / 60 + "分" + seconds % 60 + "秒";
	}

	/**
	 * time 的毫秒数，无法解析时为 0
	 */
	public static long getTimeMillis(String time) {
		Date date = parseFull(time);
		return date == null ? 0 : date.getTime();
	}
}
