/*
 * Plain unit tests, with no Robolectric runner, for StringUtil's empty and null checks and its
 * default value, and for the hex output of MD5Util and fromBytes.
 */
package com.fenlezo.android.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void emptyNullAndDefaults() {
		assertTrue(StringUtil.isEmpty(null));
		assertTrue(StringUtil.isEmpty(""));
		// Whitespace does not count as empty.
		assertFalse(StringUtil.isEmpty(" "));
		// The literal string "null" counts as null.
		assertTrue(StringUtil.isNull("null"));
		assertFalse(StringUtil.isNull("0"));
		assertEquals("keep", StringUtil.getValueOrDefault("", "keep"));
		assertEquals("new", StringUtil.getValueOrDefault("new", "keep"));
	}

	@Test
	public void md5IsLowerCaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMD5("abc"));
		// Each byte gives two lowercase digits with a leading zero: 10 becomes 0a and 15 becomes
		// 0f.
		assertEquals("0a0f", StringUtil.fromBytes(new byte[] { 10, 15 }));
	}
}
