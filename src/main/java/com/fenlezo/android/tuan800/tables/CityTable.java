/*
 * Keeps the city list in a local SQLite table with cityId, name and pinyin columns, filled from a
 * bundled asset when the table is empty. initData checks the row count through getAllCities, reads
 * the asset into bytes, decodes it as GB2312 and hands the text to saveData. saveData parses a
 * JSON object holding a "cities" array and inserts the entries in one transaction. getAllCities
 * caches the rows, sorted by pinyin ascending, in mCityList, and getCityByName and getPopularCity
 * search that cached list.
 */
package com.fenlezo.android.tuan800.tables;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.beans.City;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityTable extends Bean {
	private static CityTable mInstance;
	private static final String TABLE_NAME = "city";
	private static final String ID = "cityId";
	private static final String NAME = "name";
	private static final String PINYIN = "pinyin";
	private static final String DEFAULT_ORDER = PINYIN + " ASC";
	private SQLiteDatabase mDatabase;
	/**
	 * Cache of all cities. It is refilled from the table only when it is null or empty, so after
	 * seeding, the next getAllCities call reads the new rows.
	 */
	private List<City> mCityList;

	public static CityTable getInstance() {
		if (null == mInstance) {
			mInstance = new CityTable();
		}
		return mInstance;
	}

	@Override
	public void createTable() {
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ID
				+ " INTEGER, " + NAME + " TEXT, " + PINYIN + " TEXT);";
		db.execSql(sql);
	}

	/**
	 * On SQLException a toast is shown and mDatabase stays null, so the methods that check it skip
	 * the database.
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

	public void initData() {
		initDatabase();
		// getAllCities returns a list on every path. An empty table leaves that list empty, and
		// this branch then seeds the table.
		if (getAllCities().size() == 0) {
			String string = null;
			byte[] data = readData2Buffer();

			if (data != null && data.length > 0) {
				try {
					string = new String(data, "GB2312");
					saveData(string);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		}
	}

	private void saveData(String result) {
		List<City> cityList = new ArrayList<City>();
		try {
			// A JSONException stops parsing at the bad entry, but the cities read before it stay
			// in cityList and are still inserted below.
			JSONObject _object = new JSONObject(result);
			JSONArray array = _object.getJSONArray("cities");

			for (int i = 0; i < array.length(); i++) {
				JSONObject _obj = array.getJSONObject(i);
				City cityd = new City();
				cityd.id = _obj.getString("id");
				cityd.name = _obj.getString("name");
				cityd.pinyin = _obj.getString("pinyin");
				cityList.add(cityd);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initDatabase();
		if (mDatabase != null) {
			mDatabase.beginTransaction();
			try {
				String sql = "INSERT INTO " + TABLE_NAME
						+ "(cityId, name, pinyin) values(?, ?, ?)";
				for (City d : cityList) {
					// The id is bound as a string into an INTEGER column; SQLite type affinity
					// stores numeric text as an integer, and reads return it as text through
					// getString.
					mDatabase.execSQL(sql, new Object[] { d.id, d.name,
							d.pinyin });
				}
				mDatabase.setTransactionSuccessful();
			} finally {
				mDatabase.endTransaction();
			}
		}
	}

	private byte[] readData2Buffer() {
		byte[] data = null;
		InputStream in = null;
		try {
			// find city data file
			in = Application.getInstance().getAssets()
					.open("data/cities.txt");
			// get file length
			int length = in.available();
			// The buffer is sized from available(), taken as the full asset length. On IOException
			// null is returned and initData skips seeding.
			data = new byte[length];
			in.read(data);
		} catch (IOException e) {
			LogUtil.d("access file cities.txt get wrong");
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	public City getCityById(String id) {
		City c = null;
		initDatabase();
		if (mDatabase != null) {
			Cursor cursor = null;
			try {
				String where = ID + " = ?";
				cursor = mDatabase.query(TABLE_NAME, null, where,
						new String[] { id }, null, null, null);
				// A City is created before the cursor is checked, so an unknown id yields a City
				// with unset fields. Null is returned only when the database handle is
				// unavailable.
				c = new City();
				if (cursor.moveToFirst()) {
					c.id = cursor.getString(0);
					c.name = cursor.getString(1);
					c.pinyin = cursor.getString(2);
				}
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		return c;
	}

	public List<City> getAllCities() {
		if (null == mCityList || mCityList.size() <= 0) {
			initDatabase();
			mCityList = new ArrayList<City>();
			if (mDatabase != null) {
				Cursor cursor = null;
				try {
					cursor = mDatabase.query(TABLE_NAME, null, null, null,
							null, null, DEFAULT_ORDER, null);
					City c;
					if (cursor.moveToFirst()) {
						do {
							c = new City();
							c.id = cursor.getString(0);
							c.name = cursor.getString(1);
							c.pinyin = cursor.getString(2);
							mCityList.add(c);
						} while (cursor.moveToNext());
					}
				} finally {
					if (null != cursor) {
						cursor.close();
					}
				}
			}
		}
		return mCityList;
	}

	public City getCityByName(String name) {
		City city = null;
		// The name is first passed through CommonUtils.filterStr with a fixed character. It is
		// then compared case-insensitively in a linear scan of the cached list; no match returns
		// null.
		name = CommonUtils.filterStr(name, "市");
		City ever = null;
		if (getAllCities() == null) {
			mCityList = null;
			getAllCities();
		}
		for (Iterator<City> it = getAllCities().iterator(); it.hasNext();) {
			ever = it.next();
			if (ever.name.equalsIgnoreCase(name)) {
				city = ever;

				break;
			}
		}
		return city;
	}

	/**
	 * Looks up twelve fixed city names in order. Any name missing from the table adds a null
	 * entry, so the list always has twelve elements.
	 */
	public List<City> getPopularCity() {
		List<City> list=new ArrayList<City>();
		list.add(getCityByName("北京"));
		list.add(getCityByName("上海"));
		list.add(getCityByName("西安"));
		list.add(getCityByName("成都"));
		list.add(getCityByName("广州"));
		list.add(getCityByName("深圳"));
		list.add(getCityByName("天津"));
		list.add(getCityByName("武汉"));
		list.add(getCityByName("杭州"));
		list.add(getCityByName("重庆"));
		list.add(getCityByName("苏州"));
		list.add(getCityByName("南京"));
		return list;
		
	}
}
