/*
 * Maps Brand objects to the BRAND table for greenDAO's AbstractDao. createTable and dropTable
 * manage the schema, bindValues copies an entity's three strings into a prepared insert or update
 * statement, and the two readEntity methods turn a cursor row back into a Brand. The Properties
 * ordinals, the column order in CREATE TABLE, the 1-based bind indexes and the cursor offsets all
 * follow the same order, so a column change must touch all four. The table has no primary key
 * column and the key type is Void, so every key method here returns null.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.Brand;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table BRAND.
*/
public class BrandDao extends AbstractDao<Brand, Void> {

    /**
     * Must match the table name quoted in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "BRAND";

    /**
     * Properties of entity Brand.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * Ordinal 0 here is bind index 1 and cursor offset + 0; none of the three properties is
         * marked as primary key.
         */
        public final static Property Item_brand_no = new Property(0, String.class, "item_brand_no", false, "ITEM_BRAND_NO");
        public final static Property Item_brand_name = new Property(1, String.class, "item_brand_name", false, "ITEM_BRAND_NAME");
        public final static Property Remark = new Property(2, String.class, "remark", false, "REMARK");
    };

    public BrandDao(DaoConfig config) {
        super(config);
    }
    
    public BrandDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table does nothing instead of raising
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BRAND\" (" + //
                "\"ITEM_BRAND_NO\" TEXT," + // 0: item_brand_no
                "\"ITEM_BRAND_NAME\" TEXT," + // 1: item_brand_name
                "\"REMARK\" TEXT);"); // 2: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BRAND\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Brand entity) {
        // Drops values bound for an earlier entity on a reused statement, so any null field below
        // is written as SQL NULL rather than a stale string.
        stmt.clearBindings();
 
        String item_brand_no = entity.getItem_brand_no();
        if (item_brand_no != null) {
            stmt.bindString(1, item_brand_no);
        }
 
        String item_brand_name = entity.getItem_brand_name();
        if (item_brand_name != null) {
            stmt.bindString(2, item_brand_name);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(3, remark);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so the Void key is always null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Brand readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor, 0 for a plain
        // single-table query; each NULL column becomes a null field.
        Brand entity = new Brand( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // item_brand_no
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // item_brand_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Brand entity, int offset) {
        // Refills an existing instance in the same column order as the constructor call above,
        // overwriting every field, including with null.
        entity.setItem_brand_no(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setItem_brand_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemark(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Brand entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Brand entity) {
        // With no key column, any entity, even a stored one, reports a null key.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true declares Brand mutable through its setters, which the refilling
        // readEntity overload relies on.
        return true;
    }
    
}
