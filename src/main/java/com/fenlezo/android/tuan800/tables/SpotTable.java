/*
 * Keeps a small set of user locations (spots) in the spot SQLite table and marks the selected one
 * with isChecked = 1. init rebuilds the table with six default rows when it holds three rows or
 * fewer: current position (checked), home, company and three blank slots. update and updateState
 * set the chosen row's flag to 1 and every other row's to 0. queryChecked and queryAll read rows
 * by column position. Coordinates are stored as integers scaled by one million, and queryLatLng
 * turns them back into decimal degrees inside a brace-wrapped text. Each method writes its
 * statement into the shared sql field before running it.
 */
package com.fenlezo.android.tuan800.tables;

import android.database.Cursor;

import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Spot;

import java.util.ArrayList;

public class SpotTable extends Bean {
	private static final String TB_SPOT = "spot";
	private static final String ID = "_id";
	/**
	 * These positions must match the column order of the SELECT lists in queryChecked and
	 * queryAll.
	 */
	private static final int ID_INDEX =0;
	private static final String SPOT_NAME = "spot_name";
	private static final int SPOT_NAME_INDEX=1;
	private static final String ADDRESS = "address";
	private static final int ADDRESS_INDEX=2;
	private static final String LATITUDE = "latitude";
	private static final int LATITUDE_INDEX=3;
	private static final String LONGITUDE = "longitude";
	private static final int LONGITUDE_INDEX=4;
	private static final String ISCHECKED = "isChecked";
	private static final int ISCHECKED_INDEX=5;

	private static SpotTable instance;
	/**
	 * Overwritten by every method, so it only holds the most recent statement; queryAll and
	 * queryLatLng include it in their error logs.
	 */
	private String sql = "";

	public static SpotTable getInstance() {
		if (instance == null) {
			instance = new SpotTable();
		}
		return instance;
	}

	@Override
	public void createTable() {
		sql = "CREATE TABLE IF NOT EXISTS spot (" 
		+ ID + " text,"
		+ SPOT_NAME + " text,"
		+ ADDRESS + " text, "
		+ LATITUDE + " INTEGER, "
		+ LONGITUDE + " INTEGER, "
		+ ISCHECKED + " INTEGER );";
		db.execSql(sql);
	}

	public void init() {
		// queryAll returns an empty list on failure, which also triggers the reset. The drop and
		// recreate discard any existing rows before ids 1 to 6 are inserted.
		if (queryAll().size() <= 3) {
			clearData();
			createTable();
			insert("1", "当前位置", "", 0, 0, 1);
			insert("2", "我的家", "未设置", 0, 0, 0);
			insert("3", "我的公司", "未设置", 0, 0, 0);
			insert("4", "新的地址1", "未设置", 0, 0, 0);
			insert("5", "新的地址2", "未设置", 0, 0, 0);
			insert("6", "新的地址3", "未设置", 0, 0, 0);
		}
	}

	private void insert(String id, String spot_name, String adress,
			int latitude, int longitude, int isChecked) {
		sql = "INSERT INTO spot"
				+ "("
				+ ID + ", " 
				+ SPOT_NAME + ", "
				+ ADDRESS + ", "
				+ LATITUDE + ", "
				+ LONGITUDE + ", "
				+ ISCHECKED
				+ ") values(?, ?, ?, ?, ?, ?);";
		db.execSql(sql, id, spot_name, adress, latitude, longitude, isChecked);
	}

	public void update(Spot spot) {
		if (spot != null) {
			// Name and address are bound as parameters, while latitude, longitude and id are
			// concatenated as numbers, so id 2 gives "WHERE _id = 2".
			sql = "UPDATE spot SET " 
					+ SPOT_NAME + " = ?" 
					+ "," + ADDRESS + " = ?" 
					+ "," + LATITUDE + " = " + spot.latitude 
					+ "," + LONGITUDE + " = " + spot.longitude
					+ "," + ISCHECKED + " = 1 "
					+ "WHERE " + ID + " = " + spot.id;
			db.execSql(sql, spot.spotName, spot.address);
			// Clearing every other row's flag leaves only this spot checked; the two statements
			// run without a transaction.
			sql = "UPDATE " 
					+ TB_SPOT + " SET " 
					+ ISCHECKED + " = 0 WHERE " 
					+ ID + " != " + spot.id;
			db.execSql(sql);
		}
	}

	/**
	 * Moves the checked flag to spotId with the same two-step order as update, without changing
	 * any other column.
	 */
	public void updateState(int spotId) {
		sql = "UPDATE " + TB_SPOT + " SET " + ISCHECKED + " = 1 WHERE " + ID + " = " + spotId;
		db.execSql(sql);
		sql = "UPDATE " + TB_SPOT + " SET " + ISCHECKED + " = 0 WHERE " + ID + " != " + spotId;
		db.execSql(sql);
	}

	public Spot queryChecked() {
		Spot spot = new Spot();
		Cursor cursor = null;
		sql = "SELECT " 
				+ ID + "," 
				+ SPOT_NAME + "," 
				+ ADDRESS + "," 
				+ LATITUDE + "," 
				+ LONGITUDE + "," 
				+ ISCHECKED 
				+ " FROM " + TB_SPOT 
				+ " WHERE " + ISCHECKED + " = 1";

		try {
			cursor = db.getDb().rawQuery(sql, null);
			// With no checked row, the freshly built Spot with default fields is returned, never
			// null.
			if (cursor.moveToFirst()) {
				spot.id = cursor.getInt(ID_INDEX);
				spot.spotName = cursor.getString(SPOT_NAME_INDEX);
				spot.address = cursor.getString(ADDRESS_INDEX);
				spot.latitude = cursor.getInt(LATITUDE_INDEX);
				spot.longitude = cursor.getInt(LONGITUDE_INDEX);
				spot.isChecked = cursor.getInt(ISCHECKED_INDEX) == 1 ? true : false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return spot;
	}

	public synchronized ArrayList<Spot> queryAll() {
		Spot spot;
		ArrayList<Spot> mList = new ArrayList<Spot>();
		Cursor c = null;
		sql = "SELECT " + 
				ID + "," + 
				SPOT_NAME + "," + 
				ADDRESS + "," + 
				LATITUDE + "," + 
				LONGITUDE + "," + 
				ISCHECKED + 
				" FROM " + TB_SPOT;
		try {
			c = db.getDb().rawQuery(sql, null);
			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					spot = new Spot();
					spot.id =  c.getInt(ID_INDEX);
					spot.spotName = c.getString(SPOT_NAME_INDEX);
					spot.address = c.getString(ADDRESS_INDEX);
					spot.latitude = c.getInt(LATITUDE_INDEX);
					spot.longitude = c.getInt(LONGITUDE_INDEX);
					spot.isChecked = c.getInt(ISCHECKED_INDEX) == 1;
					mList.add(spot);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			LogUtil.e(e, "Failed to query sql: " + sql);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return mList;
	}

	public synchronized String queryLatLng(String s) {
		String result = "";
		if (StringUtil.isEmpty(s)) {
			return result;
		} else {
			Cursor c = null;
			sql = "SELECT " + LATITUDE + ", " + LONGITUDE
					+ " FROM " + TB_SPOT + " WHERE " + ADDRESS + "=?";
			try {
				c = db.getDb().rawQuery(sql, new String[] { s });
				if (c.getCount() > 0 && c.moveToFirst()) {
					int idx_col;
					idx_col = c.getColumnIndex(LATITUDE);
					// A stored latitude of 31230416 becomes 31.230416, giving text such as
					// "{latitude:31.230416, longitude:121.473701}". An empty input or no matching
					// address returns "".
					result += "{" + LATITUDE + ":" + (double)c.getInt(idx_col)/ 1e6;
					idx_col = c.getColumnIndex(LONGITUDE);
					result += ", " + LONGITUDE + ":" + (double)c.getInt(idx_col)/ 1e6 + "}";
				}
			} catch (Exception e) {
				LogUtil.e(e, "Failed to query sql: " + sql);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return result;
	}

	/**
	 * Drops the whole table, so createTable must run before the table is used again, as init does.
	 */
	private void clearData() {
		sql = "DROP TABLE IF EXISTS " + TB_SPOT;
		db.execSql(sql);
	}
}
