/*
 * Saves a logged-in user through UserTable and checks that Session2 reads the login state and
 * fields back from it. After update(true) and updateAutoLogin(false), Session2 reports that the
 * user is logged out and has no auto login, while the stored user's phone number remains.
 */
package com.fenlezo.android.framework.store.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.BaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTableTest {

	@Test
	public void storedUserLogsOutAndIn() {
		BaseUser user = new BaseUser();
		user.setId("42");
		user.setPhoneNumber("13800000000");
		user.setLogin(true);
		user.setAutoLogin(true);
		UserTable.getInstance().saveUser(user);
		assertTrue(Session2.isLogin());
		assertEquals("42", Session2.getLoginUser().getId());
		// The partner was never set and comes back null.
		assertNull(Session2.getLoginUser().getPartner());

		UserTable.getInstance().update(true);
		UserTable.getInstance().updateAutoLogin(false);
		assertFalse(Session2.isLogin());
		assertFalse(Session2.getLoginUser().isAutoLogin());
		// The user row is kept, and only its flags changed.
		assertEquals("13800000000", Session2.getLoginUser().getPhoneNumber());
	}
}
