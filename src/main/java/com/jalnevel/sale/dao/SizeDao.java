/*
 * Maps Size objects to rows of the SIZE table and back through greenDAO's AbstractDao, keyed by
 * the text column SIZE_NO. The Properties ordinals, the column order in createTable, the parameter
 * indexes in bindValues and the cursor offsets in both readEntity methods all follow one 0-to-2
 * order, so a column added or moved must change in all four places together. The key comes
 * straight from the entity, not from SQLite's row id.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.Size;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table SIZE.
*/
public class SizeDao extends AbstractDao<Size, String> {

    public static final String TABLENAME = "SIZE";

    /**
     * Properties of entity Size.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks SIZE_NO as the primary key; ordinal n lines up with
         * bind index n+1 and cursor column offset+n.
         */
        public final static Property Size_no = new Property(0, String.class, "size_no", true, "SIZE_NO");
        public final static Property Size_name = new Property(1, String.class, "size_name", false, "SIZE_NAME");
        public final static Property Remark = new Property(2, String.class, "remark", false, "REMARK");
    };

    public SizeDao(DaoConfig config) {
        super(config);
    }
    
    public SizeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "SIZE" (...), so
        // a repeat call on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SIZE\" (" + //
                "\"SIZE_NO\" TEXT PRIMARY KEY NOT NULL ," + // 0: size_no
                "\"SIZE_NAME\" TEXT," + // 1: size_name
                "\"REMARK\" TEXT);"); // 2: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SIZE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Size entity) {
        // The statement may be reused across entities, so old bindings are cleared first; any
        // field left null is then simply not bound and is stored as SQL NULL.
        stmt.clearBindings();
 
        String size_no = entity.getSize_no();
        // A null size_no leaves parameter 1 unbound, which the NOT NULL primary key rejects on
        // insert.
        if (size_no != null) {
            stmt.bindString(1, size_no);
        }
 
        String size_name = entity.getSize_name();
        if (size_name != null) {
            stmt.bindString(2, size_name);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(3, remark);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // A NULL key column yields null because getString is never reached.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Size readEntity(Cursor cursor, int offset) {
        // Column k is read from cursor index offset+k; with offset 3, for example, size_no comes
        // from index 3 and remark from index 5.
        Size entity = new Size( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // size_no
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // size_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Size entity, int offset) {
        entity.setSize_no(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSize_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemark(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Size entity, long rowId) {
        // The key is the text SIZE_NO the entity already holds; the SQLite rowId is ignored.
        return entity.getSize_no();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Size entity) {
        if(entity != null) {
            return entity.getSize_no();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
