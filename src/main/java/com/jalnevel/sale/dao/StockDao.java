/*
 * Maps Stock objects to rows of the STOCK table and back through greenDAO's AbstractDao. The table
 * has no primary key column, so the key type is Void and readKey, getKey and updateKeyAfterInsert
 * all return null. Each row holds an item id, a REAL quantity, and text fields for unit, remark,
 * size, color, batch and branch. The eight Properties ordinals, the createTable column order, the
 * bindValues indexes and the readEntity offsets share one 0-to-7 order and must be changed
 * together. When the DAO is built with a session, attachEntity hands that session to each entity.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.Stock;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table STOCK.
*/
public class StockDao extends AbstractDao<Stock, Void> {

    public static final String TABLENAME = "STOCK";

    /**
     * Properties of entity Stock.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * Every property is marked non-key (false), matching createTable, where no column is
         * declared PRIMARY KEY.
         */
        public final static Property Item_id = new Property(0, String.class, "item_id", false, "ITEM_ID");
        /**
         * Stored as REAL and handled as a Double so a NULL quantity stays null rather than
         * becoming 0.
         */
        public final static Property Stock_qty = new Property(1, Double.class, "stock_qty", false, "STOCK_QTY");
        public final static Property Unit = new Property(2, String.class, "unit", false, "UNIT");
        public final static Property Remark = new Property(3, String.class, "remark", false, "REMARK");
        public final static Property Size_no = new Property(4, String.class, "size_no", false, "SIZE_NO");
        public final static Property Color_no = new Property(5, String.class, "color_no", false, "COLOR_NO");
        public final static Property Batch_no = new Property(6, String.class, "batch_no", false, "BATCH_NO");
        public final static Property Branch_no = new Property(7, String.class, "branch_no", false, "BRANCH_NO");
    };

    /**
     * Stays null when the single-argument constructor is used, in which case attachEntity hands
     * entities a null session.
     */
    private DaoSession daoSession;


    public StockDao(DaoConfig config) {
        super(config);
    }
    
    public StockDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; no column carries a constraint, so
        // duplicate rows and rows of all NULLs are accepted.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"STOCK\" (" + //
                "\"ITEM_ID\" TEXT," + // 0: item_id
                "\"STOCK_QTY\" REAL," + // 1: stock_qty
                "\"UNIT\" TEXT," + // 2: unit
                "\"REMARK\" TEXT," + // 3: remark
                "\"SIZE_NO\" TEXT," + // 4: size_no
                "\"COLOR_NO\" TEXT," + // 5: color_no
                "\"BATCH_NO\" TEXT," + // 6: batch_no
                "\"BRANCH_NO\" TEXT);"); // 7: branch_no
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STOCK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Stock entity) {
        // Clearing first keeps values from the previously bound entity from leaking into this one
        // when a field is null.
        stmt.clearBindings();
 
        String item_id = entity.getItem_id();
        if (item_id != null) {
            stmt.bindString(1, item_id);
        }
 
        // The Double is unboxed for bindDouble only after the null check, since unboxing null
        // would throw a NullPointerException.
        Double stock_qty = entity.getStock_qty();
        if (stock_qty != null) {
            stmt.bindDouble(2, stock_qty);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(3, unit);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(4, remark);
        }
 
        String size_no = entity.getSize_no();
        if (size_no != null) {
            stmt.bindString(5, size_no);
        }
 
        String color_no = entity.getColor_no();
        if (color_no != null) {
            stmt.bindString(6, color_no);
        }
 
        String batch_no = entity.getBatch_no();
        if (batch_no != null) {
            stmt.bindString(7, batch_no);
        }
 
        String branch_no = entity.getBranch_no();
        if (branch_no != null) {
            stmt.bindString(8, branch_no);
        }
    }

    @Override
    protected void attachEntity(Stock entity) {
        // The base class attach runs first, then the entity receives this DAO's session through
        // __setDaoSession.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Stock readEntity(Cursor cursor, int offset) {
        // Column k of the row sits at cursor index offset+k; with offset 4, for example, stock_qty
        // is read from index 5 and branch_no from index 11. Numeric getters cannot return null, so
        // each isNull check keeps NULL apart from 0.0.
        Stock entity = new Stock( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // item_id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // stock_qty
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // unit
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // remark
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // size_no
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // color_no
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // batch_no
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // branch_no
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Stock entity, int offset) {
        // Same mapping as the constructing readEntity, but it overwrites the fields of an existing
        // Stock instead of creating one.
        entity.setItem_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setStock_qty(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setUnit(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemark(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSize_no(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setColor_no(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBatch_no(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBranch_no(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Stock entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Stock entity) {
        // Always null, since Stock has no key column to return.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
