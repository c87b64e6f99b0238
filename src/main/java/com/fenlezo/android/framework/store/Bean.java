/*
 * Each table class opens the shared default database and runs its createTable before any of the
 * subclass's own fields are initialized.
 */
package com.fenlezo.android.framework.store;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;

/**
 * 表的基类：打开默认数据库并建表。
 */
public abstract class Bean {
	protected Database db;

	public Bean() {
		db = ServiceManager.getDatabaseManager().openDatabase(Config.DEFAULT_DATABASE);
		createTable();
	}

	public abstract void createTable();
}
