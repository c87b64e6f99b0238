/*
 * Keeps string values in a key-value table with an optional expiry in epoch seconds. save replaces
 * any earlier value for the key, and get hides expired entries instead of deleting them.
 */
package com.fenlezo.android.framework.store.beans;

import android.database.Cursor;

import com.fenlezo.android.framework.store.Bean;

/**
 * 键值存储（默认数据库的 preferences 表）。没有的键和过期的值读出为空串（SearchActivity 直接拆分读出的值）。
 */
public class Preferences extends Bean {
	private static Preferences mInstance;

	public static synchronized Preferences getInstance() {
		if (mInstance == null) {
			mInstance = new Preferences();
		}
		return mInstance;
	}

	@Override
	public void createTable() {
		db.execSql("CREATE TABLE IF NOT EXISTS preferences (key TEXT PRIMARY KEY, value TEXT, expires INTEGER)");
	}

	public void save(String key, String value) {
		save(key, value, 0);
	}

	/**
	 * @param expiresAt 过期时刻（纪元秒），0 为不过期
	 */
	public void save(String key, String value, long expiresAt) {
		db.execSql("REPLACE INTO preferences (key, value, expires) VALUES (?, ?, ?)", key, value, expiresAt);
	}

	public String get(String key) {
		Cursor c = db.getDb().rawQuery("SELECT value, expires FROM preferences WHERE key = ?", new String[] { key });
		try {
			if (c.moveToFirst()) {
				long expires = c.getLong(1);
				// The expiry must be strictly later than now: a value saved with expiry 1000 is
				// returned at second 999 and reads as an empty string from second 1000.
				if (expires == 0 || expires > System.currentTimeMillis() / 1000) {
					return c.getString(0);
				}
			}
			// A missing key and an expired value both give an empty string, never null.
			return "";
		} finally {
			c.close();
		}
	}

	public void delete(String key) {
		db.execSql("DELETE FROM preferences WHERE key = ?", key);
	}
}
