/*
 * Stores a TaoBaoSite in SQLite as Base64 text of its Java serialization, next to a save-time
 * string the caller passes in. save clears any existing row, then serializes, encodes and writes
 * the new one. getTaoBaoSite reads the rows back through paserSite, which decodes and deserializes
 * each, and hands back the first. getCount and removeAll back save's single-row rule. All calls go
 * through the db handle inherited from Bean, so createTable must have run before the others.
 */
package com.fenlezo.android.tuan800.tables;

import android.database.Cursor;
import android.util.Base64;

import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.TaoBaoSite;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one Java-serialized TaoBaoSite together with the time it was saved.
 */
public class TaoBaoSiteTable extends Bean {

	public static final String TABLE_NAME = "taobao_site";
	private static final String SITE_SAVE_TIME = "site_save_time";
	private static final String SITE_DATA = "site_data";

	private TaoBaoSiteTable() {
		// 构造函数
	}

	public static TaoBaoSiteTable getInstance() {
		return TaoBaoSiteTableHolder.instance;
	}

	private static class TaoBaoSiteTableHolder {
		private static TaoBaoSiteTable instance = new TaoBaoSiteTable();
	}

	@Override
	public void createTable() {
		String sql = "CREATE TABLE IF NOT EXISTS taobao_site (site_save_time TEXT, site_data TEXT);";
		db.execSql(sql);
	}

	/**
	 * Returns false if serialization or the write throws. The earlier delete is not undone, so the
	 * table is then left empty.
	 */
	public boolean save(String timeString, TaoBaoSite taoBaoSite) {
		boolean result = false;

		// The table has no unique key, so "replace into" acts as a plain insert. Deleting first
		// keeps at most one row.
		if (getCount() != 0) {
			removeAll();
		}

		try {
			// 序列化
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(taoBaoSite);
			oos.flush();
			oos.close();
			baos.close();

			// 进行Base64编码
			String personBase64 = Base64.encodeToString(baos.toByteArray(),
					Base64.DEFAULT);
			// Expands to "replace into taobao_site (site_save_time, site_data) values (?,?)", with
			// both values bound as arguments.
			String sql = StringUtil.simpleFormat(
					"replace into %s (site_save_time, site_data) values (?,?)",
					TABLE_NAME);
			result = db.execSql(sql, timeString, personBase64);
		} catch (Exception e) {
			LogUtil.e(e);
		}

		return result;
	}

	/**
	 * Returns the first row only, or null when the table is empty. Decoding errors propagate to
	 * the caller.
	 */
	public synchronized TaoBaoSite getTaoBaoSite() throws Exception {
		String sql = "SELECT * FROM " + TABLE_NAME;
		Cursor cursor = db.getDb().rawQuery(sql, null);
		List<TaoBaoSite> siteList = paserSite(cursor);
		return CommonUtils.isEmpty(siteList) ? null : siteList.get(0);
	}

	private List<TaoBaoSite> paserSite(Cursor cursor) throws Exception {
		List<TaoBaoSite> siteList = Collections.<TaoBaoSite> emptyList();

		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				cursor.close();
			}
			return siteList;
		}

		siteList = new ArrayList<TaoBaoSite>(cursor.getCount());
		try {
		do {
			// Finds the column by name, so the result does not depend on the CREATE TABLE column
			// order.
			String base64String = cursor.getString(cursor
					.getColumnIndex(SITE_DATA));
			ByteArrayInputStream bais = new ByteArrayInputStream(
					Base64.decode(base64String, Base64.DEFAULT));
			ObjectInputStream ois = new ObjectInputStream(bais);
			// A stored object of another class makes this cast throw ClassCastException, which
			// reaches the caller after the cursor is closed.
			Object object = (TaoBaoSite) ois.readObject();
			bais.close();// 及时关闭流
			ois.close();
			siteList.add((TaoBaoSite) object);
		} while (cursor.moveToNext());
		} finally {
			cursor.close();
		}

		return siteList;
	}

	public int getCount() {
		String sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
		Cursor cursor = db.getDb().rawQuery(sql, null);
		// COUNT(*) always returns exactly one row.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Returns whatever db.execSql reports.
	 */
	public boolean removeAll() {
		String sql = "DELETE FROM " + TABLE_NAME;
		return db.execSql(sql);
	}
}
