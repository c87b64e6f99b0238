/*
 * Wraps one named SQLite file whose tables are created by the table classes, so onCreate does
 * nothing. The helper opens the file lazily on getDb. A version rise found before any upgrade
 * listener exists is remembered and replayed when a listener is set.
 */
package com.fenlezo.android.framework.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenlezo.android.framework.util.LogUtil;

/**
 * 一个命名的 SQLite 数据库。首次 getDb() 时才打开；版本升高时通知升级监听器
 * （监听器晚于升级注册时，注册时补发）。
 */
public class Database {

	public interface DatabaseOnUpgradeListener {
		public void onUpgrade(SQLiteDatabase db);
	}

	private final SQLiteOpenHelper mHelper;
	private DatabaseOnUpgradeListener mListener;
	private boolean mUpgradePending;

	public Database(Context context, String name, int version) {
		mHelper = new SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// 各表由 Bean.createTable 建立
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (mListener != null) {
					mListener.onUpgrade(db);
				} else {
					// No listener has been set yet, so the upgrade is remembered for
					// setOnUpgradeListener to run later.
					mUpgradePending = true;
				}
			}
		};
	}

	public SQLiteDatabase getDb() {
		return mHelper.getWritableDatabase();
	}

	/**
	 * 执行一条 SQL，参数按顺序绑定到 ?；成功返回 true。
	 */
	public boolean execSql(String sql, Object... bindArgs) {
		try {
			getDb().execSQL(sql, bindArgs);
			return true;
		} catch (Exception e) {
			LogUtil.e(e, sql);
			return false;
		}
	}

	public void setOnUpgradeListener(DatabaseOnUpgradeListener listener) {
		mListener = listener;
		if (mUpgradePending && listener != null) {
			mUpgradePending = false;
			// Replays on the open database, outside the helper's own upgrade call.
			listener.onUpgrade(getDb());
		}
	}
}
