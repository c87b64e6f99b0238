/*
 * Checks Preferences: a second save of a key replaces the first, and both delete and expiry make
 * get return an empty string.
 */
package com.fenlezo.android.framework.store.beans;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	public void savesReplacesDeletesAndExpires() {
		Preferences prefs = Preferences.getInstance();
		prefs.save("push_flag_has", "1");
		prefs.save("push_flag_has", "2");
		assertEquals("2", prefs.get("push_flag_has"));
		prefs.delete("push_flag_has");
		assertEquals("", prefs.get("push_flag_has"));

		// Expiry times are in seconds since the epoch.
		long now = System.currentTimeMillis() / 1000;
		prefs.save("weibo_token_prefix1", "live", now + 3600);
		// An expiry one second in the past already hides the value.
		prefs.save("weibo_token_prefix2", "old", now - 1);
		assertEquals("live", prefs.get("weibo_token_prefix1"));
		assertEquals("", prefs.get("weibo_token_prefix2"));
	}
}
