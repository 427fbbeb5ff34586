/*
 * Maps Category objects to the CATEGORY table for greenDAO's AbstractDao, with four TEXT columns
 * and no primary key. createTable and dropTable manage the schema, bindValues writes an entity
 * into a prepared statement, and the two readEntity methods build or refill a Category from a
 * cursor row. One column order is shared by the Properties ordinals, the CREATE TABLE text, the
 * 1-based bind indexes and the 0-based cursor offsets, so adding or moving a column means editing
 * all four in step. Because the key type is Void, the key methods return null.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.Category;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table CATEGORY.
*/
public class CategoryDao extends AbstractDao<Category, Void> {

    /**
     * Must match the name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity Category.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        public final static Property Item_clsno = new Property(0, String.class, "item_clsno", false, "ITEM_CLSNO");
        /**
         * Stored only as plain text; nothing in this class links it to ITEM_CLSNO or checks that
         * the parent row exists.
         */
        public final static Property Parent_clsno = new Property(1, String.class, "parent_clsno", false, "PARENT_CLSNO");
        public final static Property Item_clsname = new Property(2, String.class, "item_clsname", false, "ITEM_CLSNAME");
        public final static Property Remark = new Property(3, String.class, "remark", false, "REMARK");
    };

    public CategoryDao(DaoConfig config) {
        super(config);
    }
    
    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a second call on an existing table is a no-op rather than an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" + //
                "\"ITEM_CLSNO\" TEXT," + // 0: item_clsno
                "\"PARENT_CLSNO\" TEXT," + // 1: parent_clsno
                "\"ITEM_CLSNAME\" TEXT," + // 2: item_clsname
                "\"REMARK\" TEXT);"); // 3: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Category entity) {
        // Clears earlier bindings first, so a null field is skipped below and reaches the database
        // as NULL instead of a value left from the previous entity.
        stmt.clearBindings();
 
        String item_clsno = entity.getItem_clsno();
        if (item_clsno != null) {
            stmt.bindString(1, item_clsno);
        }
 
        String parent_clsno = entity.getParent_clsno();
        if (parent_clsno != null) {
            // Bind index is ordinal plus one: Parent_clsno has ordinal 1 and binds at 2.
            stmt.bindString(2, parent_clsno);
        }
 
        String item_clsname = entity.getItem_clsname();
        if (item_clsname != null) {
            stmt.bindString(3, item_clsname);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(4, remark);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so the Void key is always null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // Reads the four columns starting at offset, for example offset 0 reads columns 0 through
        // 3; NULL columns become null fields.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // item_clsno
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // parent_clsno
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // item_clsname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Refills an existing instance in the same order as the constructor call above,
        // overwriting each field, null included.
        entity.setItem_clsno(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setParent_clsno(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setItem_clsname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemark(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Category entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Category entity) {
        // Every entity reports a null key, since the table has none.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true declares Category mutable through its setters, which the refilling
        // readEntity overload needs.
        return true;
    }
    
}
