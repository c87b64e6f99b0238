/*
 * Tests Database on Robolectric's application context: execSql with bound arguments, execSql's
 * false result on failure, and the upgrade listener that runs when a file is opened at a higher
 * version. Each test uses its own database name so their tables don't meet.
 */
package com.fenlezo.android.framework.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void bindsArgumentsAndReportsFailure() {
		Database db = new Database(RuntimeEnvironment.getApplication(), "t1", 1);
		assertTrue(db.execSql("CREATE TABLE spot (name TEXT, lat INTEGER, data BLOB)"));
		// The quote in "a'b" survives because values are bound as arguments and not spliced into
		// the SQL; the byte array is stored as a BLOB.
		assertTrue(db.execSql("INSERT INTO spot VALUES (?, ?, ?)", "a'b", 7, new byte[] { 1, 2 }));
		Cursor c = db.getDb().rawQuery("SELECT name, lat, data FROM spot", null);
		assertTrue(c.moveToFirst());
		assertEquals("a'b", c.getString(0));
		assertEquals(7, c.getInt(1));
		assertEquals(2, c.getBlob(2).length);
		c.close();
		// A failing statement is reported as false, not thrown.
		assertFalse(db.execSql("INSERT INTO missing VALUES (1)"));
	}

	@Test
	public void upgradeClearsThroughListener() {
		Database v1 = new Database(RuntimeEnvironment.getApplication(), "t2", 1);
		v1.execSql("CREATE TABLE site (id TEXT)");
		v1.execSql("INSERT INTO site VALUES ('1')");
		// Closing v1 lets v2 open the same file at version 2.
		v1.getDb().close();

		Database v2 = new Database(RuntimeEnvironment.getApplication(), "t2", 2);
		final int[] calls = { 0 };
		v2.setOnUpgradeListener(new Database.DatabaseOnUpgradeListener() {
			@Override
			public void onUpgrade(SQLiteDatabase db) {
				calls[0]++;
				db.execSQL("DELETE FROM site");
			}
		});
		// Constructing v2 and setting the listener don't run the upgrade; the first getDb does.
		assertEquals(0, calls[0]);
		Cursor c = v2.getDb().rawQuery("SELECT count(*) FROM site", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
		// The listener ran exactly once, and its DELETE took effect before the count.
		assertEquals(1, calls[0]);
	}
}
