/*
 * Persists the current user, including any third-party login, as the single row of a user table
 * and rebuilds it on read. saveUser replaces the row, and getUser reads columns by position in the
 * order createTable declares them. The update methods change flags on whatever row exists.
 */
package com.fenlezo.android.framework.store.beans;

import android.database.Cursor;

import com.fenlezo.android.framework.base.BaseUser;
import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.thirdpartner.ThirdPartner;

/**
 * 当前用户：user 表只有一行。
 */
public class UserTable extends Bean {
	private static UserTable mInstance;

	public static synchronized UserTable getInstance() {
		if (mInstance == null) {
			mInstance = new UserTable();
		}
		return mInstance;
	}

	@Override
	public void createTable() {
		db.execSql("CREATE TABLE IF NOT EXISTS user (id TEXT, name TEXT, password TEXT, phone_number TEXT,"
				+ " access_token TEXT, active INTEGER, login INTEGER, auto_login INTEGER,"
				+ " partner_type INTEGER, partner_token TEXT, partner_expires TEXT, partner_nick TEXT)");
	}

	public synchronized void saveUser(BaseUser user) {
		// Without a partner, a blank ThirdPartner stores type -1, which getUser reads back as no
		// partner.
		ThirdPartner p = user.getPartner() != null ? user.getPartner() : new ThirdPartner();
		// Deleting first keeps the table at one row.
		db.execSql("DELETE FROM user");
		// The twelve arguments follow the column order of createTable; booleans are stored as 1 or
		// 0.
		db.execSql("INSERT INTO user VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", user.getId(), user.getName(),
				user.getPassword(), user.getPhoneNumber(), user.getAccessToken(), user.isActive() ? 1 : 0,
				user.isLogin() ? 1 : 0, user.isAutoLogin() ? 1 : 0, p.getPartnerType(), p.getAccessToken(),
				p.getExpiresTime(), p.getNickName());
	}

	/**
	 * 保存的用户，没有时为 null。
	 */
	public synchronized BaseUser getUser() {
		Cursor c = db.getDb().rawQuery("SELECT * FROM user", null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			BaseUser user = new BaseUser();
			user.setId(c.getString(0));
			user.setName(c.getString(1));
			user.setPassword(c.getString(2));
			user.setPhoneNumber(c.getString(3));
			user.setAccessToken(c.getString(4));
			user.setActive(c.getInt(5) == 1);
			user.setLogin(c.getInt(6) == 1);
			user.setAutoLogin(c.getInt(7) == 1);
			// Type -1 marks no partner, so only a stored type of 0 or more gets a ThirdPartner
			// attached.
			if (c.getInt(8) > -1) {
				ThirdPartner p = new ThirdPartner();
				p.setPartnerType(c.getInt(8));
				p.setAccessToken(c.getString(9));
				p.setExpiresTime(c.getString(10));
				p.setNickName(c.getString(11));
				user.setPartner(p);
			}
			return user;
		} finally {
			c.close();
		}
	}

	/**
	 * @param logout true 时把用户记为已退出登录
	 */
	public synchronized void update(boolean logout) {
		// Sets login to 0 when logging out and to 1 otherwise; with no saved row nothing changes.
		db.execSql("UPDATE user SET login = ?", logout ? 0 : 1);
	}

	public synchronized void updateAutoLogin(boolean autoLogin) {
		db.execSql("UPDATE user SET auto_login = ?", autoLogin ? 1 : 0);
	}
}
