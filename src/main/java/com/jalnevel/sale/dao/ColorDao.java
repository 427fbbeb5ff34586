/*
 * Maps Color objects to the COLOR table for greenDAO's AbstractDao, keyed by the text color_no
 * rather than a numeric row ID. bindValues writes the three strings into a prepared statement, the
 * readEntity methods build or refill a Color from a cursor row, and getKey, readKey and
 * updateKeyAfterInsert all report color_no as the key. The Properties ordinals, the CREATE TABLE
 * column order, the 1-based bind indexes and the cursor offsets follow one order and must change
 * together.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.Color;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table COLOR.
*/
public class ColorDao extends AbstractDao<Color, String> {

    /**
     * Must match the name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "COLOR";

    /**
     * Properties of entity Color.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * Marked as primary key with type String, which is why the DAO's key type is String.
         */
        public final static Property Color_no = new Property(0, String.class, "color_no", true, "COLOR_NO");
        public final static Property Color_name = new Property(1, String.class, "color_name", false, "COLOR_NAME");
        public final static Property Remark = new Property(2, String.class, "remark", false, "REMARK");
    };

    public ColorDao(DaoConfig config) {
        super(config);
    }
    
    public ColorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a repeated create on an existing table is a no-op instead of an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COLOR\" (" + //
                "\"COLOR_NO\" TEXT PRIMARY KEY NOT NULL ," + // 0: color_no
                "\"COLOR_NAME\" TEXT," + // 1: color_name
                "\"REMARK\" TEXT);"); // 2: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLOR\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Color entity) {
        // Clears earlier bindings so skipped null fields reach the database as NULL rather than
        // stale values.
        stmt.clearBindings();
 
        String color_no = entity.getColor_no();
        if (color_no != null) {
            stmt.bindString(1, color_no);
        }
 
        String color_name = entity.getColor_name();
        if (color_name != null) {
            stmt.bindString(2, color_name);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(3, remark);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The text key is the first column of the row, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Color readEntity(Cursor cursor, int offset) {
        // Reads the three columns from offset onward and keeps NULL columns as null fields.
        Color entity = new Color( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // color_no
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // color_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Color entity, int offset) {
        // Refills an existing instance in the same order as the constructor call above,
        // overwriting every field.
        entity.setColor_no(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setColor_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemark(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Color entity, long rowId) {
        // The key is the caller-supplied color_no, so the numeric rowId is ignored and the entity
        // is left unchanged.
        return entity.getColor_no();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Color entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getColor_no();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true declares Color mutable, which the refilling readEntity overload relies
        // on.
        return true;
    }
    
}
