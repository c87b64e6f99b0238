/*
 * Stores session cookies in the default database, keyed by name and domain, so REPLACE overwrites
 * a cookie of the same name in the same domain. The cookies are read back as one Cookie header
 * value per domain.
 */
package com.fenlezo.android.framework.store.beans;

import android.database.Cursor;

import com.fenlezo.android.framework.auth.SessionCookie;
import com.fenlezo.android.framework.store.Bean;

/**
 * 登录得到的 cookie，按域保存。域 "a.com" 包含 "a.com"、".a.com" 与 "x.a.com" 的 cookie。
 */
public class CookieTable extends Bean {
	private static CookieTable mInstance;

	public static synchronized CookieTable getInstance() {
		if (mInstance == null) {
			mInstance = new CookieTable();
		}
		return mInstance;
	}

	@Override
	public void createTable() {
		db.execSql("CREATE TABLE IF NOT EXISTS cookie (name TEXT, value TEXT, domain TEXT, path TEXT, PRIMARY KEY (name, domain))");
	}

	public void saveCookie(SessionCookie cookie) {
		db.execSql("REPLACE INTO cookie (name, value, domain, path) VALUES (?, ?, ?, ?)", cookie.getCookieName(),
				cookie.getCookieValue(), cookie.getDomain(), cookie.getPath());
	}

	/**
	 * 该域的 cookie 拼成请求头 Cookie 的值（"n1=v1; n2=v2"），没有时为空串。
	 */
	public String getCookieByDomain(String domain) {
		// Matches the domain itself or any domain ending in "." plus it; the path column is not
		// filtered on.
		Cursor c = db.getDb().rawQuery("SELECT name, value FROM cookie WHERE domain = ? OR domain LIKE ?",
				new String[] { domain, "%." + domain });
		StringBuilder sb = new StringBuilder();
		try {
			while (c.moveToNext()) {
				String value = c.getString(1);
				// Keeps only the part before the first ';', so a stored value "abc; Path=/" is
				// sent as name=abc.
				int end = value.indexOf(';');
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(c.getString(0)).append('=').append(end < 0 ? value : value.substring(0, end));
			}
		} finally {
			c.close();
		}
		return sb.toString();
	}

	public void removeCookieByDomain(String domain) {
		db.execSql("DELETE FROM cookie WHERE domain = ? OR domain LIKE ?", domain, "%." + domain);
	}
}
