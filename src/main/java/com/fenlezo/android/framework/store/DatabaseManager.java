/*
 * Caches one Database per name so every table class shares the same helper. The version is at
 * least 1, because SQLiteOpenHelper rejects lower values, and it is fixed when a name is first
 * opened.
 */
package com.fenlezo.android.framework.store;

import com.fenlezo.android.framework.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字打开数据库，每个名字一个 Database；库版本跟随应用的 versionCode。
 */
public class DatabaseManager {
	private final Map<String, Database> mDatabases = new HashMap<String, Database>();

	public synchronized Database openDatabase(String name) {
		Database db = mDatabases.get(name);
		if (db == null) {
			Application app = Application.getInstance();
			db = new Database(app, name, Math.max(1, app.getVersionCode()));
			mDatabases.put(name, db);
		}
		return db;
	}
}
