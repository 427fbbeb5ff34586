package com.github.a.a.a;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Stand-in for the greenDAO table migration helper that DaoMaster.DevOpenHelper.onUpgrade calls
 * as a.a().a(db, daoClasses...). Each listed table is rebuilt from its DAO's current definition;
 * the rows it held are copied back, columns kept by name. Tables that don't exist yet are created.
 */
public class a {

    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    @SafeVarargs
    public final void a(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = "\"" + config.tablename + "\"";
            String temp = "\"" + config.tablename + "_TEMP\"";
            List<String> oldColumns = new ArrayList<String>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            try {
                while (cursor.moveToNext()) {
                    oldColumns.add(cursor.getString(1).toUpperCase());
                }
            } finally {
                cursor.close();
            }
            if (!oldColumns.isEmpty()) {
                db.execSQL("DROP TABLE IF EXISTS " + temp);
                db.execSQL("ALTER TABLE " + table + " RENAME TO " + temp);
            }
            try {
                daoClass.getMethod("createTable", SQLiteDatabase.class, boolean.class)
                        .invoke(null, db, false);
            } catch (Exception e) {
                throw new RuntimeException("Cannot create table " + table, e);
            }
            if (oldColumns.isEmpty()) {
                continue;
            }
            // Columns of the new definition: those the old table had are copied; a NOT NULL column
            // (a primitive field) gets 0 where the old table had none or NULL.
            List<String> columns = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            try {
                while (cursor.moveToNext()) {
                    String column = "\"" + cursor.getString(1) + "\"";
                    boolean notNull = cursor.getInt(3) != 0;
                    if (oldColumns.contains(cursor.getString(1).toUpperCase())) {
                        columns.add(column);
                        values.add(notNull ? "COALESCE(" + column + ",0)" : column);
                    } else if (notNull) {
                        columns.add(column);
                        values.add("0");
                    }
                }
            } finally {
                cursor.close();
            }
            if (!columns.isEmpty()) {
                db.execSQL("INSERT INTO " + table + " (" + TextUtils.join(",", columns)
                        + ") SELECT " + TextUtils.join(",", values) + " FROM " + temp);
            }
            db.execSQL("DROP TABLE " + temp);
        }
    }
}
