/*
 * Registers a one-time data reset on the app's default database. The listener, when Database
 * invokes it on upgrade, resets the guide and "o_u" preferences and then empties the site and
 * category tables.
 */
package com.fenlezo.android.tuan800.utils;

import android.database.sqlite.SQLiteDatabase;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.store.Database;
import com.fenlezo.android.framework.util.LogUtil;

public class DbUpdateUtils {



    public static void updateTableData() {
        Database database = ServiceManager.getDatabaseManager().openDatabase(
                Config.DEFAULT_DATABASE);
        database.setOnUpgradeListener(new Database.DatabaseOnUpgradeListener() {

            @Override
            public void onUpgrade(SQLiteDatabase db) {
                // Sets the preferences first, so they change even if both table deletes fail.
                PreferencesUtils.putInt("app_guide", -1);
                PreferencesUtils.putBoolean("o_u", true);

                // 删除site表数据
                try {
                    String sql = "DELETE FROM site";
                    db.execSQL(sql);
                } catch (Exception e) {
                    LogUtil.e(e);
                }

                // 删除分类表数据
                try {
                    String sql = "DELETE FROM category";
                    db.execSQL(sql);
                    LogUtil.d("------updateTableData-----category");

                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });
    }

}
