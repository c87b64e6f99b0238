/*
 * Checks DateUtils' comparison, parsing and formatting helpers against times built relative to the
 * current clock, so the assertions hold whenever the suite runs.
 */
package com.fenlezo.android.tuan800.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {

	/**
	 * Formats now plus the offset to whole seconds with a literal T, the shape compareTime and
	 * getTimeMillis accept; a negative offset gives a past time.
	 */
	private static String at(long offsetMillis) {
		return DateUtils.formatDate(new Date(System.currentTimeMillis() + offsetMillis), "yyyy-MM-dd'T'HH:mm:ss");
	}

	@Test
	public void timesAroundNow() {
		long day = 24 * 3600 * 1000L;
		assertTrue(DateUtils.compareTime(at(-day), at(day)));
		assertFalse(DateUtils.compareTime(at(day), at(2 * day)));
		assertFalse(DateUtils.compareTime("", at(day)));
		assertTrue(DateUtils.afterNow(at(day).replace('T', ' ')));
		assertFalse(DateUtils.afterNow((Date) null));
		// Two days and five seconds ahead, read back in seconds; the time that passes between
		// formatting and the call keeps the result within (172800, 172805].
		long left = DateUtils.getDValueTime(at(2 * day + 5000));
		assertTrue(left > 2 * 24 * 3600 && left <= 2 * 24 * 3600 + 5);
		assertEquals("1天2时3分4秒", DateUtils.getDayRestTime(null, 86400 + 2 * 3600 + 3 * 60 + 4));
	}

	@Test
	public void badTextGivesNoDate() {
		assertNull(DateUtils.parseDate("2030/01/02", "yyyy-MM-dd"));
		assertEquals("", DateUtils.formatDate(null, "yyyy-MM-dd"));
		assertEquals(0, DateUtils.getTimeMillis("x"));
		// getTimeMillis reads the T form as the space-separated pattern does.
		assertEquals(DateUtils.parseDate("2030-01-02 03:04:05", "yyyy-MM-dd HH:mm:ss").getTime(),
				DateUtils.getTimeMillis("2030-01-02T03:04:05"));
	}
}
