/*
 * Keeps a region hierarchy in the receiveaddress SQLite table, where each row has an id, name,
 * parentid and pinyin, and seeds it once from the bundled asset data/receive_addr.txt. init opens
 * the database through the inherited db helper. When the table is empty, init parses the asset as
 * a JSON array of ReceiveAddress objects and inserts them all in one transaction. Lookups fetch
 * rows by parentid or id and turn each cursor into a ReceiveAddress list through
 * paserReceiveAddress. Parent id "1" is queried as the list of provinces. Most methods first call
 * initDatabase, which caches the SQLiteDatabase handle in dataBase.
 */
package com.fenlezo.android.tuan800.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.beans.ReceiveAddress;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveAddressTable extends Bean{

	private static final String TABLE_NAME = "receiveaddress";
	private static final String ID = "id";
	public static final String NAME = "name";
	public static final String PARENTID = "parentid";
	public static final String PINYIN = "pinyin";

	/**
	 * Null until initDatabase copies db.getDb() into it; the parentid and id lookups still query
	 * db.getDb() directly.
	 */
	private SQLiteDatabase dataBase;

	private ReceiveAddressTable() {
		// 构造函数
	}

	/**
	 * The holder class is initialised on the first call here, so the single instance is built
	 * lazily, and the JVM's class initialisation guarantees it is built only once.
	 */
	public static ReceiveAddressTable getInstance() {
		return ReceiveAddressTableHolder.instance;
	}

	private static class ReceiveAddressTableHolder {
		private static ReceiveAddressTable instance = new ReceiveAddressTable();
	}

	@Override
	public void createTable() {
		String sql = "CREATE TABLE IF NOT EXISTS receiveaddress (id TEXT, name TEXT, parentid TEXT, pinyin TEXT);";
		db.execSql(sql);
	}

	/**
	 * Seeding runs only when the count is zero, so later calls do not duplicate rows. Any failure
	 * while opening, counting, parsing or inserting is logged and shown as a toast instead of
	 * reaching the caller.
	 */
	public void init() {
		try {
			initDatabase();
			if (getCount() == 0) {
				saveList(parseReceiveAddressList());
			}
		} catch (Exception e) {
			CommonUtils.showToastMessage(TuanGouApplication.getInstance(), "数据库无法打开,请检查SD卡");
			LogUtil.e(e);
		}
	}

	private List<ReceiveAddress> parseReceiveAddressList() {
		String result = null;
		try {
			InputStream in = Application.getInstance().getAssets()
					.open("data/receive_addr.txt");
			// The buffer is sized by available() and filled with one read, then decoded as UTF-8.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			result = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			LogUtil.d("access file txt get wrong");
			ex.printStackTrace();
		}
		List<ReceiveAddress> objects = new ArrayList<ReceiveAddress>();
		JSONArray jo = null;
		try {
			// Bare comma-separated objects are wrapped into an array, so {a},{b} becomes
			// [{a},{b}]. If the read failed and result is null, this call throws, the catch below
			// absorbs it, jo stays null and an empty list is returned.
			if (!result.startsWith("[")) {
				result = new StringBuilder().append("[").append(result)
						.append("]").toString();
			}
			jo = new JSONArray(result);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e);
		}
		if (jo != null) {
			int length = jo.length();
			for (int i = 0; i < length; i++) {
				// Each element is parsed on its own, so one bad entry is logged and skipped while
				// the rest still load.
				try {
					JSONObject itemJo = jo.getJSONObject(i);
					if (itemJo != null) {
						ReceiveAddress object = new ReceiveAddress(itemJo);
						objects.add(object);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtil.e(e);
				}
			}
		}
		return objects;
	}

	private void initDatabase() {
		if (dataBase == null)
			dataBase = db.getDb();
	}

	/**
	 * If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
	 * every row of the batch. The list must not be null.
	 */
	public void saveList(List<ReceiveAddress> list) {

		initDatabase();
		try {
			dataBase.beginTransaction();
			String sql = "INSERT INTO receiveaddress (id, name, parentid, pinyin) values (?, ?, ?, ?)";
			for (ReceiveAddress receiveAddress : list) {
				dataBase.execSQL(sql, new Object[] { receiveAddress.id,
						receiveAddress.name, receiveAddress.parentid,
						receiveAddress.pinyin });
			}
			dataBase.setTransactionSuccessful();
		} finally {
			dataBase.endTransaction();
		}

	}

	/**
	 * Returns null, not an empty list, for a null or empty parentId; otherwise it returns a
	 * possibly empty list.
	 */
	public List<ReceiveAddress> getReceiveAddressByParentId(String parentId) {
		List<ReceiveAddress> list = null;
		if (!TextUtils.isEmpty(parentId)) {
			initDatabase();
			String sql = "SELECT * FROM receiveaddress WHERE parentid=?";
			Cursor cursor = db.getDb().rawQuery(sql, new String[] { parentId });
			list = paserReceiveAddress(cursor);
		}
		return list;
	}

	public List<ReceiveAddress> getAllProvinces() {
		return getReceiveAddressByParentId("1");
	}

	public List<String> getAdressNameList(
			List<ReceiveAddress> receiveAddressList) {
		List<String> mAdressNameList = new ArrayList<String>();
		int size = receiveAddressList.size();
		for (int i = 0; i < size; i++) {
			mAdressNameList.add(receiveAddressList.get(i).name);
		}
		return mAdressNameList;
	}

	/**
	 * Matches the given value against the id column, not name, and returns the first matching row
	 * or null.
	 */
	public ReceiveAddress getReceiveAddressByName(String name) {
		ReceiveAddress address = null;
		if (!TextUtils.isEmpty(name)) {
			initDatabase();
			String sql = "SELECT * FROM receiveaddress WHERE id=?";
			Cursor cursor = db.getDb().rawQuery(sql, new String[] { name });
			List<ReceiveAddress> found = paserReceiveAddress(cursor);
			if (!found.isEmpty()) {
				address = found.get(0);
			}
		}
		return address;
	}

	/**
	 * Returns every row, or an empty list when no database handle could be obtained.
	 */
	public List<ReceiveAddress> getCategoryList() {
		initDatabase();

		List<ReceiveAddress> receiveAddresses = Collections.<ReceiveAddress> emptyList();
		if (dataBase != null) {
			Cursor cursor = dataBase
					.query("receiveaddress", null, null, null, null, null,
							null);
			receiveAddresses = paserReceiveAddress(cursor);
		}
		return receiveAddresses;
	}

	/**
	 * Reads columns by position 0 to 3, which relies on SELECT * and query with null columns
	 * returning them in table order: id, name, parentid, pinyin. The cursor is closed on every
	 * path. On no rows it returns Collections.emptyList(), which callers cannot add to.
	 */
	private List<ReceiveAddress> paserReceiveAddress(Cursor cursor) {

		List<ReceiveAddress> receiveAddresses = Collections.<ReceiveAddress> emptyList();

		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				cursor.close();
			}
			return receiveAddresses;
		}
		receiveAddresses = new ArrayList<ReceiveAddress>(cursor.getCount());

		try {
			do {
				ReceiveAddress receiveAddress = new ReceiveAddress();
				receiveAddress.id = cursor.getString(0);
				receiveAddress.name = cursor.getString(1);
				receiveAddress.parentid = cursor.getString(2);
				receiveAddress.pinyin = cursor.getString(3);
				receiveAddresses.add(receiveAddress);
			} while (cursor.moveToNext());
		} finally {
			cursor.close();
		}

		return receiveAddresses;
	}

	public boolean cleanTable() {
		initDatabase();
		String sql = "DELETE FROM receiveaddress";
		// Returns whatever success flag db.execSql reports.
		return db.execSql(sql);
	}

	/**
	 * Returns 0 when no database handle is available.
	 */
	private int getCount() {
		int count = 0;
		initDatabase();
		if (dataBase != null) {
			String sql = "SELECT count(1) FROM receiveaddress";
			Cursor cursor = dataBase.rawQuery(sql, null);
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}
}
