/*
 * Saves Set-Cookie strings through Session2 and checks that CookieTable groups them by domain,
 * treating a leading dot as the same domain, and that removing one domain leaves the others
 * untouched.
 */
package com.fenlezo.android.framework.store.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlezo.android.framework.auth.Session2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CookieTableTest {

	@Test
	public void cookiesAreKeptPerDomain() {
		Session2.saveCookie("sid=abc; Domain=.fenlezo.com; Path=/");
		Session2.saveCookie("uid=7; Domain=fenlezo.com; Path=/");
		Session2.saveCookie("sid=zzz; Domain=.zhe800.com; Path=/");
		CookieTable table = CookieTable.getInstance();
		// A cookie saved for a domain with a leading dot is found under the name without it.
		assertEquals("sid=zzz", table.getCookieByDomain("zhe800.com"));
		String fenlezo = table.getCookieByDomain("fenlezo.com");
		// The order of the two cookies isn't fixed by the test, so only their presence is checked.
		assertTrue(fenlezo.contains("sid=abc") && fenlezo.contains("uid=7") && !fenlezo.contains("zzz"));

		table.removeCookieByDomain("fenlezo.com");
		// A domain with no cookies gives an empty string, not null.
		assertEquals("", table.getCookieByDomain("fenlezo.com"));
		assertEquals("sid=zzz", table.getCookieByDomain("zhe800.com"));
	}
}
