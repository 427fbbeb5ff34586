/*
 * Maps Unit beans to the UNIT SQLite table for the greenDAO base class. createTable and dropTable
 * manage the schema, bindValues copies a bean's three text fields into a prepared statement, and
 * the two readEntity methods build or refill a bean from a cursor row. Four things share one
 * column order: the Properties ordinals, the CREATE TABLE list, the bind indexes and the cursor
 * offsets, so they must change together. The table has no primary key, so the key type is Void and
 * every key method returns null.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.Unit;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table UNIT.
*/
public class UnitDao extends AbstractDao<Unit, Void> {

    public static final String TABLENAME = "UNIT";

    /**
     * Properties of entity Unit.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the cursor offset for this field, and ordinal plus one is its bind index.
         * The false flag marks it as not a key, matching a plain TEXT column with no uniqueness,
         * so two rows may carry the same unit number.
         */
        public final static Property Unit_no = new Property(0, String.class, "unit_no", false, "UNIT_NO");
        public final static Property Unit_name = new Property(1, String.class, "unit_name", false, "UNIT_NAME");
        public final static Property Remark = new Property(2, String.class, "remark", false, "REMARK");
    };

    public UnitDao(DaoConfig config) {
        super(config);
    }
    
    public UnitDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is declared NOT NULL, so any field may be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"UNIT\" (" + //
                "\"UNIT_NO\" TEXT," + // 0: unit_no
                "\"UNIT_NAME\" TEXT," + // 1: unit_name
                "\"REMARK\" TEXT);"); // 2: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UNIT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Unit entity) {
        // The statement is reused from bean to bean. Clearing first means a field that is null on
        // this bean stays unbound and is written as NULL, instead of keeping the value bound for
        // the previous bean.
        stmt.clearBindings();
 
        String unit_no = entity.getUnit_no();
        if (unit_no != null) {
            // Bind indexes start at 1, one above the ordinal: unit_no (ordinal 0) goes to
            // parameter 1 and remark (ordinal 2) to parameter 3.
            stmt.bindString(1, unit_no);
        }
 
        String unit_name = entity.getUnit_name();
        if (unit_name != null) {
            stmt.bindString(2, unit_name);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(3, remark);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Unit readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor. With offset 3, unit_name is
        // read from column 4. The isNull checks turn SQL NULL into Java null.
        Unit entity = new Unit( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // unit_no
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // unit_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Unit entity, int offset) {
        // Overwrites all three fields of an existing bean, so a NULL column clears that field
        // rather than leaving its old value.
        entity.setUnit_no(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUnit_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemark(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Unit entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Unit entity) {
        // No key can be taken from a bean, so the base class has no key to find this table's rows
        // by.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
