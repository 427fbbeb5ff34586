/*
 * Maps Other entities to the three-column OTHER table through greenDAO's AbstractDao. createTable
 * and dropTable manage the schema, and bindValues copies an entity's fields into a prepared
 * statement. The two readEntity methods rebuild or refill an entity from a cursor row. The table
 * has no key column, so every key hook returns null. The column order in Properties, the CREATE
 * statement, the bind indices and the cursor offsets describe the same layout and must change
 * together.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.Other;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table OTHER.
*/
public class OtherDao extends AbstractDao<Other, Void> {

    public static final String TABLENAME = "OTHER";

    /**
     * Properties of entity Other.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are the cursor positions used by readEntity. The bind index in
         * bindValues is the ordinal plus one, because statement parameters count from 1.
         */
        public final static Property Name = new Property(0, String.class, "name", false, "NAME");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Remark = new Property(2, String.class, "remark", false, "REMARK");
    };

    public OtherDao(DaoConfig config) {
        super(config);
    }
    
    public OtherDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "OTHER" (...), so
        // running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"OTHER\" (" + //
                "\"NAME\" TEXT," + // 0: name
                "\"TYPE\" TEXT," + // 1: type
                "\"REMARK\" TEXT);"); // 2: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OTHER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Other entity) {
        // Clearing first resets every parameter to NULL. A null field then skips its bind and is
        // written as SQL NULL, not as the previous entity's value.
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(3, remark);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so the cursor is not touched.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Other readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor. With offset 4, NAME comes
        // from column 4 and REMARK from column 6.
        Other entity = new Other( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Other entity, int offset) {
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemark(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Other entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Other entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
