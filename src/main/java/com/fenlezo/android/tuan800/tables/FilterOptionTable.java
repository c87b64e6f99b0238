/*
 * Stores filter options, each with a parent id, id, name and label name, in a local SQLite table
 * that is rebuilt once per day. initData compares the day saved in preferences with the current
 * DateUtils day string. When they differ or the table is empty, it clears the table and calls
 * FilterOptionTask.initFilterOptions. saveData inserts a list in one transaction and records the
 * day only when the inserts succeed. getFilterOptionsList reads the options for one parent, placed
 * after a fixed default entry.
 */
package com.fenlezo.android.tuan800.tables;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.beans.FilterOption;
import com.fenlezo.android.tuan800.task.FilterOptionTask;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.DateUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterOptionTable extends Bean{
	private static FilterOptionTable instance;
	private static String TABLE_NAME = "filter_options";
	private static String PARENT_ID = "parent_id";
	private static String ID = "id";
	private static String NAME = "option_name";
	private static String LABEL_NAME = "label_name";
	private SQLiteDatabase mDatabase;
	public static FilterOptionTable getInstance(){
		if(instance == null){
			instance = new FilterOptionTable();
		}
		return instance;
	}
	private void initDatabase() {
		try {
			if (mDatabase == null) {
				mDatabase = db.getDb();
			}
		} catch (SQLException e) {
			CommonUtils.showToastMessage(
					TuanGouApplication.getInstance(),
					"\u6570\u636e\u5e93\u65e0\u6cd5\u6253\u5f00,\u8bf7\u68c0\u67e5SD\u5361");
			LogUtil.e(e);
		}
	}
	
	public void initData(){
		initDatabase();
		if(!PreferencesUtils.getString("filter_option_day").equals(DateUtils.getYearConcatDay())
				|| getFilterListSize()== 0){
			deleteDB();
			FilterOptionTask.initFilterOptions();
		}
	}
	
	
	/**
	 * Uses mDatabase without calling initDatabase, so it depends on a caller such as initData
	 * having done so. It returns 0 when the handle is null or the query fails, which makes
	 * initData refresh the table.
	 */
	private int getFilterListSize(){
		if (mDatabase != null) {
			Cursor cursor = null;
			try {
				String sql = "SELECT count(1) FROM " + TABLE_NAME;
				cursor = mDatabase.rawQuery(sql, null);
				cursor.moveToFirst();
				return cursor.getInt(0);
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		return 0;
	}
	
	@Override
	public void createTable() {
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
		+ " (" + PARENT_ID + " INTEGER, " + ID + " INTEGER, " + NAME + " TEXT, " + LABEL_NAME + " TEXT);";
		db.execSql(sql);
	}
	
	/**
	 * Null or empty input returns before any write and leaves the saved day untouched. The
	 * preference is written only after every insert has run. If an insert throws, the catch logs
	 * it, endTransaction rolls the rows back and the old day stays, so the next initData refreshes
	 * again.
	 */
	public void saveData(List<FilterOption> mFilterOptions){
		initDatabase();
		if(mDatabase == null || mFilterOptions == null || mFilterOptions.size() == 0)
			return;
		try {
			mDatabase.beginTransaction();
			final String sql = "INSERT INTO " + TABLE_NAME + "(" + PARENT_ID + "," + ID + "," + NAME + "," + LABEL_NAME + ")" 
							+ " VALUES (?,?,?,?)";
			for(FilterOption f : mFilterOptions){
				mDatabase.execSQL(sql, new Object[] { f.parentId, f.id, f.name, f.label_name });
			}
			mDatabase.setTransactionSuccessful();
			PreferencesUtils.putString("filter_option_day", DateUtils.getYearConcatDay());
		}catch (Exception e) {
			LogUtil.e(e);
		} finally {
			mDatabase.endTransaction();
		}
	}
	
	public List<FilterOption> getFilterOptionsList(int parentId){
		initDatabase();
		if (mDatabase != null) {
			List<FilterOption> mList = null;
			Cursor cursor = null;
			try {
				mList = new ArrayList<FilterOption>();
				// The default entry goes in first, so a non-null result always holds at least one
				// element ahead of the stored rows; an exception returns null.
				addDefault(mList);
				final String selection = PARENT_ID + " = ?";
				cursor = mDatabase.query(TABLE_NAME, null, selection, new String[]{parentId + ""}, null, null, null);
				if (cursor.moveToFirst()) {
					do {
						FilterOption f = new FilterOption();
						// Indexes 0 to 3 follow the CREATE TABLE column order: parent_id, id,
						// option_name, label_name.
						f.parentId = cursor.getInt(0);
						f.id = cursor.getInt(1);
						f.name = cursor.getString(2);
						f.label_name = cursor.getString(3);
						mList.add(f);
					} while (cursor.moveToNext());
				}
				return mList;
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Fixed leading option with id -1; its parentId and label_name are not set here.
	 */
	private void addDefault(List<FilterOption> list){
		FilterOption filterOption = new FilterOption();
		filterOption.name = "全部";
		filterOption.id = -1;
		list.add(filterOption);
	}
	
	/**
	 * Clears every row through the db helper directly rather than through the cached mDatabase
	 * handle.
	 */
	private void deleteDB(){
		final String sql = "DELETE FROM " + TABLE_NAME;
		db.execSql(sql);
	}
}
