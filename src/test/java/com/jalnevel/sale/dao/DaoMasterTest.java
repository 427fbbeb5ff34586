/*
 * Tests the schema of sale.db. A fresh database gets 27 tables, and a file one schema version old
 * is upgraded through DevOpenHelper while keeping its GOODS rows. open and tableCount are shared
 * with the other DAO tests in this package.
 */
package com.jalnevel.sale.dao;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnevel.sale.TestSession;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.ui.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The local database, sale.db, opened through DaoMaster.DevOpenHelper. */
@RunWith(RobolectricTestRunner.class)
public class DaoMasterTest {

    static SQLiteDatabase open() {
        return new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "sale.db", null)
                .getWritableDatabase();
    }

    static int tableCount(SQLiteDatabase db) {
        // Counts only the app's own tables; android_metadata and sqlite_sequence come from Android
        // and SQLite, not from DaoMaster.
        Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table'"
                + " AND name NOT IN ('android_metadata','sqlite_sequence')", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void devOpenHelperCreatesAllTables() {
        TestSession.sdCard();
        // sdCard calls initDatabase, so the Application's session holds the database the program
        // itself opens.
        assertEquals(27, tableCount(BaseApplication.getInstance().getDaoSession().getDatabase()));
    }

    @Test
    public void upgradeFromThePreviousVersionKeepsRows() {
        // An older file: GOODS with fewer columns and one it no longer has, and no other table.
        SQLiteDatabase old = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase("sale.db", 0, null);
        old.execSQL("CREATE TABLE GOODS (ID INTEGER PRIMARY KEY, BARCODE TEXT, GOODSNAME TEXT,"
                + " DROPPED TEXT)");
        old.execSQL("INSERT INTO GOODS VALUES (7, '6901234567892', '矿泉水', 'x')");
        // One below SCHEMA_VERSION, so the next open takes the upgrade path rather than creating
        // the schema.
        old.setVersion(DaoMaster.SCHEMA_VERSION - 1);
        old.close();

        SQLiteDatabase db = open();

        List<Goods> goods = new DaoMaster(db).newSession().getGoodsDao().loadAll();
        assertEquals(1, goods.size());
        assertEquals("矿泉水", goods.get(0).getGoodsname());
        // Row 7 keeps its id and name across the upgrade, the extra DROPPED column does not stop
        // the load, and the missing tables are added, giving the same 27.
        assertEquals(Long.valueOf(7), goods.get(0).getId());
        assertEquals(27, tableCount(db));
    }
}
