/*
 * Keeps the category list in a local SQLite table with id, parentId and name columns, seeded once
 * from a bundled asset file. init gets the database through the inherited db helper and counts the
 * rows. Only when the table is empty does it parse the asset with CategoryParser and insert every
 * entry in one transaction. The lookup methods query by parent id, by id or without a filter, and
 * all of them use getCategoryList to turn cursor rows into Category objects. Every method shares
 * the cached mDatabase handle, which initDatabase fills on first use, so each one calls it before
 * touching the table.
 */
package com.fenlezo.android.tuan800.tables;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.beans.Category;
import com.fenlezo.android.tuan800.parser.CategoryParser;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CategoryTable extends Bean {
	private static CategoryTable instance;
	private static final String TABLE_NAME = "category";
	private static final String ID = "id";
	private static final String PARENT_ID = "parentId";
	private static final String NAME = "name";
	private SQLiteDatabase mDatabase;
	private static final String CATEGORY_FILE = "data/category.txt";

	/**
	 * Lazily creates the single shared instance on first call; later calls return the same object
	 * along with its cached database handle.
	 */
	public static CategoryTable getInstance() {
		if (instance == null) {
			instance = new CategoryTable();
		}
		return instance;
	}

	@Override
	public void createTable() {
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ID
				+ " INTEGER, " + PARENT_ID + " INTEGER, " + NAME + " TEXT);";
		db.execSql(sql);
	}

	/**
	 * Seeds only when getCount reports zero rows, so calling this again does not duplicate data.
	 * getCount also yields zero when the count query fails, which leads to a seeding attempt. Any
	 * exception from parsing or inserting is logged and swallowed.
	 */
	public void init() {
		try {
			initDatabase();
			if (getCount() == 0) {
				LogUtil.d("-------saveList---");
				saveList(parseCategoryList());
			}
			LogUtil.d("-------saveList---no---");
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Caches the handle from db.getDb() once. If opening throws SQLException, a toast is shown and
	 * mDatabase stays null, so the next call tries again.
	 */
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

	private List<Category> parseCategoryList() {
		InputStream inputStream = null;
		String str = "";
		try {
			Application application = Application.getInstance();
			// find category data file
			inputStream = application.getAssets().open(CATEGORY_FILE);
			// get file length
			int length = inputStream.available();
			// The buffer is sized from available(), which is taken as the whole asset length, and
			// one read fills it; the bytes are then decoded with the platform default charset.
			byte[] buffer = new byte[length];
			// read file content into buffer array
			inputStream.read(buffer);
			str = new String(buffer);
		} catch (IOException e) {
			LogUtil.e(e);
		}finally{
			try {
				if(inputStream != null)
					inputStream.close();
			} catch (IOException e) {e.printStackTrace();}
		}

		return CategoryParser.parseCategory(str);
	}

	/**
	 * Inserts every category inside one transaction. endTransaction in the finally block commits
	 * only if setTransactionSuccessful was reached, so an exception partway leaves none of the
	 * rows written. The table has no key, so saving the same list twice stores duplicate rows.
	 */
	public void saveList(List<Category> list) {
		initDatabase();
		try {
			mDatabase.beginTransaction();
			String sql = "INSERT INTO " + TABLE_NAME
					+ " (id, parentId, name) values (?,?,?)";
			for (Category c : list) {
				mDatabase.execSQL(sql, new Object[] { c.id, c.parentId, c.name });
			}
			mDatabase.setTransactionSuccessful();
		} finally {
			mDatabase.endTransaction();
		}

	}

	/**
	 * @param parentId
	 * @return the list
	 */
	public List<Category> getCategoryByParentId(int parentId) {
		initDatabase();
		if (mDatabase != null) {
			List<Category> list = null;
			Cursor cursor = null;
			try {
				String where = PARENT_ID + " = ?";
				cursor = mDatabase.query(TABLE_NAME, null, where,
						new String[] { parentId + "" }, null, null, null);
				// getCategoryList returns null rather than an empty list when no row matches.
				// Callers therefore get null both when a parent has no children and when the query
				// fails.
				list = getCategoryList(cursor);
				return list;
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * @param id
	 * @return the category
	 */
	public Category getCategoryById(String id) {
		// Integer.parseInt runs outside any try block, so a non-numeric or null id throws
		// NumberFormatException to the caller.
		return getCategoryById(Integer.parseInt(id));
	}

	/**
	 * @param id
	 * @return the category
	 */
	public Category getCategoryById(int id) {
		initDatabase();
		if (mDatabase != null) {
			Cursor cursor = null;
			try {
				String where = ID + " = ?";
				cursor = mDatabase.query(TABLE_NAME, null, where,
						new String[] { id + "" }, null, null, null);

				List<Category> list = getCategoryList(cursor);
				// If the table holds duplicate ids, only the first row the query returns is used.
				if (list != null && list.size() > 0) {
					return list.get(0);
				}
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * @return all list
	 */
	public List<Category> getAllCategory() {
		initDatabase();
		if (mDatabase != null) {
			List<Category> list = null;
			Cursor cursor = null;
			try {
				cursor = mDatabase.query(TABLE_NAME, null, null, null, null,
						null, null);
				list = getCategoryList(cursor);
				return list;
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * Reads all rows of the cursor into categories and closes it.
	 * 
	 * @param cursor
	 * @return the categories, or null if there are none
	 */
	private List<Category> getCategoryList(Cursor cursor) {
		List<Category> list = null;
		// moveToFirst returning false means an empty result, which leaves list null instead of an
		// empty list.
		if (cursor != null && cursor.moveToFirst()) {
			list = new ArrayList<Category>();
			try {
				do {
					Category c = new Category();
					// Column indexes 0, 1 and 2 rely on the query selecting all columns in the
					// CREATE TABLE order: id, parentId, name.
					c.id = cursor.getInt(0);
					c.parentId = cursor.getInt(1);
					c.name = cursor.getString(2);
					// set name to the alias
					c.alias = c.name;
					list.add(c);
				} while (cursor.moveToNext());
			} finally {
				cursor.close();
			}
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Joins the ids into a comma list and sets parentId to 0 for those rows. For ids 3, 7 and 9
	 * the statement ends with IN (3,7,9). With no ids the string stays empty and no statement
	 * runs.
	 */
	private void updateTable(int... ids) {
		initDatabase();
		try {
			String param = "";
			int i = 0;
			for (int id : ids) {
				if (i != 0) {
					param += ",";
				}
				param += id;
				i++;
			}
			if (!StringUtils.isEmpty(param)) {
				String sql = "UPDATE " + TABLE_NAME + " SET " + PARENT_ID
						+ " = 0 WHERE " + ID + " IN (" + param + ")";
				mDatabase.execSQL(sql);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public void remove(int id) {
		initDatabase();
		try {
			String where;
			// A positive id deletes the matching rows; zero or any negative id deletes every row
			// in the table.
			if (id > 0) {
				where = ID + "=?";
				mDatabase.delete(TABLE_NAME, where, new String[] { id + "" });
			} else {
				String sql = "DELETE FROM " + TABLE_NAME;
				mDatabase.execSQL(sql);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * @return the count
	 */
	private int getCount() {
		initDatabase();
		if (mDatabase != null) {
			Cursor cursor = null;
			try {
				String sql = "SELECT count(1) FROM " + TABLE_NAME;
				cursor = mDatabase.rawQuery(sql, null);
				// count(1) returns exactly one row, so moveToFirst positions on the count value.
				cursor.moveToFirst();
				return cursor.getInt(0);
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return 0;
	}

}
