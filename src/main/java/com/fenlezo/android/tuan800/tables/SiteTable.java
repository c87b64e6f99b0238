/*
 * Stores sites (id, name, pinyin, url) in the site SQLite table through the inherited db helper
 * and returns them as Site objects from one lazily created shared instance. It offers bulk insert
 * in a single transaction, a full listing sorted by pinyin, substring search over name or pinyin,
 * lookup and delete by id, clearing and counting. Reads map columns by name through getColumnIndex
 * and close their cursor in finally.
 */
package com.fenlezo.android.tuan800.tables;

import android.database.Cursor;

import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.Site;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SiteTable extends Bean {
	private static final String TB_NAME = "site";

	private static final String ID = "id";

	private static final String NAME = "name";

	private static final String PIN_YIN = "pinyin";

	private static final String URL = "url";

	private static SiteTable mInstance;

	public static SiteTable getInstance() {
		if (mInstance == null) {
			mInstance = new SiteTable();
		}
		return mInstance;
	}

	@Override
	public void createTable() {
		String sql = "CREATE TABLE IF NOT EXISTS site(id TEXT,name TEXT,pinyin TEXT,url TEXT)";
		db.execSql(sql);
	}

	/**
	 * 批量插入对象
	 * 
	 * @param sites
	 * @return 是否插入成功
	 */
	public boolean save(List<Site> sites) {
		// A null or empty list returns false without touching the database, the same result as a
		// failed insert.
		if (sites == null || sites.size() == 0)
			return false;
		String sql = "INSERT INTO site(id,name,pinyin,url) VALUES(?,?,?,?)";
		try {
			db.getDb().beginTransaction();
			for (Site site : sites) {
				db.execSql(sql, site.mId, site.mName, site.mPinyin,
						site.mSiteUrl);
			}
			db.getDb().setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		} finally {
			db.getDb().endTransaction();
		}
		return true;
	}

	/**
	 * 查询全部地区
	 */
	public List<Site> getAllSite() {
		List<Site> siteList = new ArrayList<Site>();
		String sql = "select " + ID + "," + NAME + "," + PIN_YIN + "," + URL
				+ " from " + TB_NAME + " ORDER BY " + PIN_YIN + " ASC";
		Cursor cursor = null;
		try {
			// Exceptions are logged rather than thrown, so on a failure midway the caller gets the
			// rows read so far.
			cursor = db.getDb().rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Site site = new Site();
					site.mId = cursor.getString(cursor.getColumnIndex(ID));
					site.mName = cursor
							.getString(cursor.getColumnIndex(NAME));
					site.mPinyin = cursor.getString(cursor
							.getColumnIndex(PIN_YIN));
					site.mSiteUrl = cursor
							.getString(cursor.getColumnIndex(URL));
					siteList.add(site);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return siteList;
	}

	/**
	 * 模糊查询地区
	 */
	public List<Site> queryByLike(String key) {
		List<Site> siteList = new ArrayList<Site>();
		String sql = "select * from " + TB_NAME + " WHERE " + NAME + " LIKE ?"
				+ " OR " + PIN_YIN + " LIKE ?" + " ORDER BY " + PIN_YIN
				+ " ASC";
		Cursor cursor = null;
		try {
			// The key is wrapped on both sides, so "bei" becomes "%bei%" and matches it anywhere
			// in name or pinyin. Unlike getAllSite, exceptions here reach the caller.
			cursor = db.getDb().rawQuery(sql,
					new String[] { "%" + key + "%", "%" + key + "%" });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Site site = new Site();
					site.mId = cursor.getString(cursor.getColumnIndex(ID));
					site.mName = cursor
							.getString(cursor.getColumnIndex(NAME));
					site.mPinyin = cursor.getString(cursor
							.getColumnIndex(PIN_YIN));
					site.mSiteUrl = cursor
							.getString(cursor.getColumnIndex(URL));
					siteList.add(site);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return siteList;
	}

	/**
	 * 根据城市id获取城市对象
	 * 
	 * @param id
	 */
	public Site getSiteById(String id) {
		// Returns null when no row matches, or the first row when several share the id.
		String sql = "select * from " + TB_NAME + " where " + ID + "=?";
		Cursor cursor = null;
		Site site = null;
		try {
			cursor = db.getDb().rawQuery(sql, new String[] { id });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				site = new Site();
				site.mId = cursor.getString(cursor.getColumnIndex(ID));
				site.mName = cursor.getString(cursor.getColumnIndex(NAME));
				site.mPinyin = cursor.getString(cursor.getColumnIndex(PIN_YIN));
				site.mSiteUrl = cursor.getString(cursor.getColumnIndex(URL));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return site;
	}

	/**
	 * 删除指定id的数据
	 * 
	 * @param id
	 * @return 删除成功的数目
	 */
	public int removeSiteById(String id) {
		// Returns the number of deleted rows, 0 when the id is absent.
		return db.getDb().delete(TB_NAME, ID + "=?", new String[] { id });
	}

	public void clear() {
		try {
			String sql = "DELETE FROM " + TB_NAME;
			db.getDb().execSQL(sql);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Returns 0 when the query fails, since the exception is only logged.
	 */
	public int getCount() {
		String sql = "SELECT count(1) FROM " + TB_NAME;
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.getDb().rawQuery(sql, null);
			cursor.moveToFirst();
			count = cursor.getInt(0);
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

}
