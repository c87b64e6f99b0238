/*
 * Caches the user's orders in the SQLite table order_cache, one row per order number. Each row
 * holds the order's status, the Java-serialized MyOrder and a timestamp used for ordering.
 * createTable is the only place that sets mDb, so it must run before any read or write. Writes go
 * through saveOrReplace, which overwrites the row of an order already cached. getOrderList pages
 * newest first, after trimming the status it reads to 15 rows, or the whole table to 90 when the
 * status is 0, which means all statuses throughout.
 */
package com.fenlezo.android.tuan800.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.MyOrder;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单缓存表
 */
public class OrderCacheTable extends Bean {
    private final static int PER_STATUS_SIZE = 15;
    /**
     * Cap of 90 rows for the whole table, applied when removeExpired runs with status 0; it is
     * also the initial capacity of the list getOrderList returns.
     */
    private final static int MAX = 6 * PER_STATUS_SIZE;
    private static final String TB_NAME = "order_cache";
    private static final String COL_ID = "order_no";
    private static final String COL_STATUS = "status";
    private static final String COL_ORDER = "order_data";
    private static final String COL_TIME = "timestamp";
    private static OrderCacheTable mInstance = null;
    /**
     * Assigned only in createTable.
     */
    private SQLiteDatabase mDb;

    public static OrderCacheTable getInstance() {
        if (mInstance == null) {
            mInstance = new OrderCacheTable();
        }
        return mInstance;
    }

    @Override
    public void createTable() {
        mDb = db.getDb();
        String sql = "CREATE TABLE IF NOT EXISTS " + TB_NAME
                + "(" + COL_ID + " INTEGER UNIQUE,"
                + COL_STATUS + " INTEGER,"
                + COL_ORDER + " BLOB,"
                + COL_TIME + " INTEGER);";
        mDb.execSQL(sql);
    }


    /**
     * 存订单列表
     */
    public synchronized void saveOrders(List<MyOrder> orders) {
        // Returns at once for a list CommonUtils.isEmpty treats as empty; otherwise orders are
        // saved in list order, and a later entry with the same number overwrites an earlier one.
        if (CommonUtils.isEmpty(orders)) {
            return;
        }

        int size = orders.size();
        for (int i = 0; i < size; i++) {
            MyOrder order = orders.get(i);
            saveOrReplace(order);
        }
    }

    /**
     * 更新单条信息
     */
    public synchronized void saveOrReplace(MyOrder order) {
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            bos = new ByteArrayOutputStream(1024);
            oos = new ObjectOutputStream(bos);
            // Serialization happens before the SQL, so an order that cannot be written leaves its
            // cached row as it was; only IOException is caught here, and other failures reach the
            // caller.
            oos.writeObject(order);

            String sql = "REPLACE INTO " + TB_NAME + " (" +
                    COL_ID + ", " + COL_STATUS + ", " + COL_ORDER + ", " + COL_TIME + ") "
                    + "VALUES(?, ?, ?, ?);";


            // The sort timestamp is the creation time, or the status time when StringUtil.isNull
            // reports the creation time missing, converted to milliseconds by
            // DateUtils.getTimeMillis.
            String time = StringUtil.isNull(order.orderCreateTime)? order.orderStatusTime:order.orderCreateTime;

            mDb.execSQL(sql, new Object[]{
                    order.orderNo,
                    order.orderStatus,
                    bos.toByteArray(),
                    DateUtils.getTimeMillis(time)});

        } catch (IOException e) {
            LogUtil.e(e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public ArrayList<MyOrder> getOrderList(final int status, int page) {
        //一次一个状态的去检查过期
        removeExpired(status);

        String addition = "";
        // Status 0 leaves out the WHERE clause and lists every status. The status is written as a
        // quoted literal, and the column's INTEGER affinity turns it back into a number for the
        // comparison.
        if (status != 0) {
            addition = " WHERE " + COL_STATUS + " = '" + status + "'";
        }

        // Pages are 1-based and 15 rows long: page 1 gives LIMIT(0,15) and page 3 gives
        // LIMIT(30,15), newest timestamp first.
        String sqlStr = "SELECT " + COL_ORDER + " FROM " + TB_NAME + addition +
                " ORDER BY " + COL_TIME + " DESC " +
                " LIMIT(" + (page - 1) * PER_STATUS_SIZE + "," + PER_STATUS_SIZE + ")";

        ArrayList<MyOrder> orderList = new ArrayList<MyOrder>(MAX);
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sqlStr, null);
            if (cursor.moveToFirst()) {
                do {
                    int blobIndex = cursor.getColumnIndex(COL_ORDER);
                    byte[] blob = cursor.getBlob(blobIndex);
                    MyOrder order = blobToOrder(blob);
                    // Rows that fail to deserialize are skipped; an exception stops the scan and
                    // returns what was collected so far.
                    if (order != null) {
                        orderList.add(order);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return orderList;
    }


    /**
     * Deletes the oldest rows beyond the limit. Example: 20 rows in status 2 give LIMIT 5,
     * removing the five smallest timestamps of that status. With status 0 and 95 rows in total,
     * the five oldest in the table go.
     */
    public void removeExpired(final int status) {
        int total = getCount(status);
        if (status != 0) {
            // 指定状态下 移除本状态的过期订单
            if (total > PER_STATUS_SIZE) {
                String removeSec = "DELETE FROM " + TB_NAME + " WHERE " + COL_STATUS + " = '" + status + "'"
                        + " AND " + COL_TIME + " IN (" +
                        "SELECT " + COL_TIME + " FROM " + TB_NAME
                        + " WHERE " + COL_STATUS + " = '" + status + "'"
                        + " ORDER BY " + COL_TIME + " ASC "
                        + "LIMIT " + (total - PER_STATUS_SIZE) + ")";
                mDb.execSQL(removeSec);
            }
        } else {
            // 全状态下 移除全部过期订单
            if (total > MAX) {
                final String sql = "DELETE FROM " + TB_NAME + " WHERE " + COL_TIME + " IN (" +
                        "SELECT " + COL_TIME + " FROM " + TB_NAME + " ORDER BY " + COL_TIME + " ASC "
                        + "LIMIT " + (total - MAX) + ")";
                mDb.execSQL(sql);
            }
        }
    }


    /**
     * Returns null when no row matches or its blob cannot be deserialized; the number is bound as
     * a string parameter and compared with the INTEGER column.
     */
    public MyOrder getOrder(String orderNo) {
        Cursor cursor = null;
        MyOrder order = null;
        try {
            String sqlStr = "SELECT * FROM " + TB_NAME + " WHERE " + COL_ID + " = ?" ;
            cursor = mDb.rawQuery(sqlStr, new String[]{orderNo});
            if (cursor.moveToFirst()) {
                int blobIndex = cursor.getColumnIndex(COL_ORDER);
                byte[] blob = cursor.getBlob(blobIndex);
                order = blobToOrder(blob);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return order;
    }

    /**
     * Returns null and logs when reading fails or the class cannot be found.
     */
    private MyOrder blobToOrder(byte[] blob) {
        ObjectInputStream ois = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(blob);
            ois = new ObjectInputStream(bis);
            MyOrder order = (MyOrder) ois.readObject();
            return order;
        } catch (IOException e) {
            LogUtil.e(e);
        } catch (ClassNotFoundException e) {
            LogUtil.e(e);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Deletes by order number and returns how many rows went; a null order deletes nothing and
     * returns 0.
     */
    public int remove(MyOrder order) {
        int count = 0;
        if (order != null) {
            count = mDb.delete(TB_NAME, COL_ID + "=?", new String[]{order.orderNo});
        }
        return count;
    }

    /**
     * Counts the rows of one status, or of the whole table when status is 0.
     */
    public int getCount(int status) {
        String querySql = "SELECT COUNT(1) FROM " + TB_NAME;
        if (status != 0) {
            querySql = querySql + " WHERE " + COL_STATUS + " = " + status;
        }

        Cursor cursor = mDb.rawQuery(querySql, null);
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }
}
