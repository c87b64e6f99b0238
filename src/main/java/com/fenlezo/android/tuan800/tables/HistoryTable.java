/*
 * Keeps a browsing history of Deal objects in the SQLite table history. Each row holds a deal id,
 * the Java-serialized deal and the time it was saved. save replaces any earlier row for the same
 * id, so a revisited deal moves to the newest time. getAllHistory first trims the table to the
 * newest MAX rows, then returns the deals newest first. The SQLiteDatabase handle is cached in mDb
 * by initDatabase, which save, getAllHistory, getCount, removeAll and checkDBOpen run before use;
 * getDeal and delDeal use mDb as an earlier such call left it.
 */
package com.fenlezo.android.tuan800.tables;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class HistoryTable extends Bean {
    /**
     * Upper bound on kept rows; it is enforced only when getAllHistory runs, so the table can hold
     * more after several saves.
     */
    private static final int MAX = 50;
    private static final String TB_HISTORY = "history";
    private static final String COL_ID = "deal_id";
    private static final String COL_DEAL = "deal";
    private static final String COL_TIME = "time";
    private static HistoryTable instance = null;

    /**
     * Lazily creates one shared instance on first call and returns that same instance afterwards.
     */
    public static HistoryTable getInstance() {
        if (instance == null) {
            instance = new HistoryTable();
        }
        return instance;
    }

    /**
     * Stays null until initDatabase manages to open the database; methods that call initDatabase
     * skip their work while it is null.
     */
    private SQLiteDatabase mDb;

    @Override
    public void createTable() {
        // Rows have no primary key; one row per deal id comes only from save deleting before
        // inserting.
        final String sql = "CREATE TABLE IF NOT EXISTS " + TB_HISTORY + " (" +
                COL_ID + " INTEGER, " + COL_DEAL + " BLOB, " + COL_TIME + " INTEGER);";
        db.execSql(sql);
    }

    private void initDatabase() {
        try {
            // Opening is tried only while no handle is cached, so after a failure each later call
            // retries and can show the toast again.
            if (mDb == null) {
                mDb = db.getDb();
            }
        } catch (SQLException e) {
            CommonUtils.showToastMessage(TuanGouApplication.getInstance(), "数据库无法打开,请检查SD卡");
            LogUtil.e(e);
        }
    }

    public void save(int id, Deal deal) {
        initDatabase();
        if (mDb != null) {
            try {
                final ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
                final ObjectOutputStream oos = new ObjectOutputStream(bos);
                // Serializing before any SQL runs means a deal that cannot be written leaves the
                // existing row for this id untouched; the exception is only logged.
                oos.writeObject(deal);
                String sql = "INSERT INTO " + TB_HISTORY + " (" +
                        COL_ID + ", " + COL_DEAL + ", " + COL_TIME + ") " +
                        "values(?, ?, ?)";
                String delOldData = "DELETE FROM " + TB_HISTORY + " WHERE " + COL_ID + " = " + id;
                // Removing the old row first keeps at most one entry per id and gives a revisited
                // deal a fresh time, which puts it first in getAllHistory.
                mDb.execSQL(delOldData);
                mDb.execSQL(sql, new Object[]{id, bos.toByteArray(), System.currentTimeMillis()});

                oos.close();
                bos.close();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Returns null when no row matches, the blob is empty or it fails to deserialize.
     */
    public Deal getDeal(int id) {
        Deal result = null;
        String sql = "SELECT " + COL_DEAL + " FROM " + TB_HISTORY + " WHERE " + COL_ID + " = " + id;
        Cursor cursor = mDb.rawQuery(sql, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(COL_DEAL);
                byte[] content = cursor.getBlob(idx);
                result = blobToDeal(content);
            }
        } catch (IOException e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Returns the number of rows removed for itemId, or 0 when the delete throws.
     */
    public int delDeal(int itemId) {
        int count = 0;
        try {
            count = mDb.delete(TB_HISTORY, COL_ID + "=?", new String[]{itemId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Null or empty input yields null; deserialization and cast failures are logged inside and
     * also yield null, so the declared IOException can come only from closing the stream.
     */
    private Deal blobToDeal(byte[] content) throws IOException {
        Deal result = null;
        if (content != null && content.length > 0) {
            ObjectInputStream ois = null;
            ByteArrayInputStream bais = new ByteArrayInputStream(content);
            try {
                ois = new ObjectInputStream(bais);
                result = (Deal) ois.readObject();
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                if (ois != null) {
                    ois.close();
                }
            }
        }
        return result;
    }


    public ArrayList<Deal> getAllHistory() {
        initDatabase();
        ArrayList<Deal> deals = new ArrayList<Deal>();
        if (mDb != null) {
            int total = getCount();
            // Example: with 53 rows and MAX 50, the subquery picks the 3 smallest time values and
            // those rows are deleted before reading.
            if (total > MAX) {
                final String sql = "DELETE FROM " + TB_HISTORY + " WHERE " + COL_TIME + " IN (" +
                        "SELECT " + COL_TIME + " FROM " + TB_HISTORY + " ORDER BY " + COL_TIME + " LIMIT " + (total - MAX) + ")";
                mDb.execSQL(sql);
            }
            String sql = "SELECT " + COL_DEAL + " FROM " + TB_HISTORY + " ORDER BY " + COL_TIME + " DESC;";
            Cursor cursor = mDb.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                int idx = cursor.getColumnIndex(COL_DEAL);
                byte[] content = cursor.getBlob(idx);
                try {
                    Deal mDeal = blobToDeal(content);
                    // Rows that fail to deserialize are skipped rather than ending the read.
                    if (mDeal != null) {
                        deals.add(mDeal);
                    }
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
            cursor.close();
        }
        return deals;
    }

    public int getCount() {
        int hisCount = 0;
        // Returns 0 when the database cannot be opened.
        if (checkDBOpen()) {
            String sql = "SELECT COUNT(1) FROM " + TB_HISTORY;
            Cursor cursor = mDb.rawQuery(sql, null);
            cursor.moveToFirst();
            hisCount = cursor.getInt(0);
            cursor.close();
        }
        return hisCount;
    }

    public void removeAll() {
        // Does nothing when the database cannot be opened.
        if (checkDBOpen()) {
            String sql = "DELETE FROM " + TB_HISTORY;
            mDb.execSQL(sql);
        }
    }

    /**
     * 判断是否可以获得数据库
     *
     * @return true 可以
     */
    public boolean checkDBOpen() {
        initDatabase();
        if (mDb == null) {
            return false;
        } else {
            return true;
        }
    }
}
