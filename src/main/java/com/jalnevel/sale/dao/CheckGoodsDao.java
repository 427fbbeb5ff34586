/*
 * Maps CheckGoods objects to the CHECK_GOODS table for greenDAO's AbstractDao, with an
 * auto-incrementing Long id as primary key. bindValues writes the fifteen fields into a prepared
 * statement, readEntity builds or refills an entity from a cursor row, and after an insert
 * updateKeyAfterInsert stores the new row ID back on the entity, which getKey then returns. Most
 * fields, including price and quantities, are kept as TEXT; scan is a Boolean stored as INTEGER 1
 * or 0 and propertyFlag an Integer. The Properties ordinals, the CREATE TABLE column order, the
 * 1-based bind indexes and the cursor offsets follow one order and must change together.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.CheckGoods;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table CHECK_GOODS.
*/
public class CheckGoodsDao extends AbstractDao<CheckGoods, Long> {

    /**
     * Must match the name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "CHECK_GOODS";

    /**
     * Properties of entity CheckGoods.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * The true flag marks this as the primary key; it maps to the INTEGER PRIMARY KEY column,
         * so its value is the SQLite row ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property GoodsId = new Property(1, String.class, "goodsId", false, "GOODS_ID");
        public final static Property Barcode = new Property(2, String.class, "barcode", false, "BARCODE");
        public final static Property Goodsname = new Property(3, String.class, "goodsname", false, "GOODSNAME");
        /**
         * Price, quantity and stock quantity are strings, so any arithmetic or numeric sort on
         * them is up to callers.
         */
        public final static Property Price = new Property(4, String.class, "price", false, "PRICE");
        public final static Property Spec = new Property(5, String.class, "spec", false, "SPEC");
        public final static Property Qty = new Property(6, String.class, "qty", false, "QTY");
        public final static Property Stockqty = new Property(7, String.class, "stockqty", false, "STOCKQTY");
        public final static Property Counter_no = new Property(8, String.class, "counter_no", false, "COUNTER_NO");
        public final static Property Store_id = new Property(9, String.class, "store_id", false, "STORE_ID");
        public final static Property Sheet_id = new Property(10, String.class, "sheet_id", false, "SHEET_ID");
        public final static Property Operator = new Property(11, String.class, "operator", false, "OPERATOR");
        /**
         * Boolean on the entity side, INTEGER in the table: bindValues writes 1 or 0 and the
         * readers turn any nonzero value back into true.
         */
        public final static Property Scan = new Property(12, Boolean.class, "scan", false, "SCAN");
        public final static Property ValidDate = new Property(13, String.class, "validDate", false, "VALID_DATE");
        public final static Property PropertyFlag = new Property(14, Integer.class, "propertyFlag", false, "PROPERTY_FLAG");
    };

    public CheckGoodsDao(DaoConfig config) {
        super(config);
    }
    
    public CheckGoodsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes ID the row ID; AUTOINCREMENT keeps SQLite from reusing the ID
        // of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"CHECK_GOODS\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GOODS_ID\" TEXT," + // 1: goodsId
                "\"BARCODE\" TEXT," + // 2: barcode
                "\"GOODSNAME\" TEXT," + // 3: goodsname
                "\"PRICE\" TEXT," + // 4: price
                "\"SPEC\" TEXT," + // 5: spec
                "\"QTY\" TEXT," + // 6: qty
                "\"STOCKQTY\" TEXT," + // 7: stockqty
                "\"COUNTER_NO\" TEXT," + // 8: counter_no
                "\"STORE_ID\" TEXT," + // 9: store_id
                "\"SHEET_ID\" TEXT," + // 10: sheet_id
                "\"OPERATOR\" TEXT," + // 11: operator
                "\"SCAN\" INTEGER," + // 12: scan
                "\"VALID_DATE\" TEXT," + // 13: validDate
                "\"PROPERTY_FLAG\" INTEGER);"); // 14: propertyFlag
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHECK_GOODS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CheckGoods entity) {
        // Clears bindings from any earlier entity, so each null field skipped below is written as
        // NULL.
        stmt.clearBindings();
 
        // A null id leaves the key column NULL, so SQLite assigns the next row ID on insert; a set
        // id inserts or updates that exact row.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String goodsId = entity.getGoodsId();
        if (goodsId != null) {
            stmt.bindString(2, goodsId);
        }
 
        String barcode = entity.getBarcode();
        if (barcode != null) {
            stmt.bindString(3, barcode);
        }
 
        String goodsname = entity.getGoodsname();
        if (goodsname != null) {
            stmt.bindString(4, goodsname);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(5, price);
        }
 
        String spec = entity.getSpec();
        if (spec != null) {
            stmt.bindString(6, spec);
        }
 
        String qty = entity.getQty();
        if (qty != null) {
            stmt.bindString(7, qty);
        }
 
        String stockqty = entity.getStockqty();
        if (stockqty != null) {
            stmt.bindString(8, stockqty);
        }
 
        String counter_no = entity.getCounter_no();
        if (counter_no != null) {
            stmt.bindString(9, counter_no);
        }
 
        String store_id = entity.getStore_id();
        if (store_id != null) {
            stmt.bindString(10, store_id);
        }
 
        String sheet_id = entity.getSheet_id();
        if (sheet_id != null) {
            stmt.bindString(11, sheet_id);
        }
 
        String operator = entity.getOperator();
        if (operator != null) {
            stmt.bindString(12, operator);
        }
 
        // Maps the Boolean to an integer: true binds 1, false binds 0, and null leaves the column
        // NULL.
        Boolean scan = entity.getScan();
        if (scan != null) {
            stmt.bindLong(13, scan ? 1L: 0L);
        }
 
        String validDate = entity.getValidDate();
        if (validDate != null) {
            stmt.bindString(14, validDate);
        }
 
        // The Integer unboxes and widens to long for the bind, for example 3 binds as 3L.
        Integer propertyFlag = entity.getPropertyFlag();
        if (propertyFlag != null) {
            stmt.bindLong(15, propertyFlag);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the row's first column, offset + 0; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CheckGoods readEntity(Cursor cursor, int offset) {
        // Reads fifteen columns from offset onward, for example offset 0 reads columns 0 through
        // 14, and keeps NULL columns as null fields.
        CheckGoods entity = new CheckGoods( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // goodsId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // barcode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // goodsname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // price
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // spec
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // qty
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // stockqty
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // counter_no
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // store_id
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // sheet_id
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // operator
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // scan
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // validDate
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) // propertyFlag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CheckGoods entity, int offset) {
        // Refills an existing instance in the same column order as the constructor call above,
        // overwriting every field, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGoodsId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBarcode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGoodsname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPrice(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSpec(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setQty(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStockqty(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCounter_no(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStore_id(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSheet_id(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOperator(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Any nonzero short reads as true, so a stored 1 or even 2 gives true and only 0 gives
        // false; NULL stays null.
        entity.setScan(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setValidDate(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPropertyFlag(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CheckGoods entity, long rowId) {
        // Writes the row ID that SQLite returned for the insert onto the entity, for example rowId
        // 7 makes getId() return 7, and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CheckGoods entity) {
        // A null entity yields a null key rather than an exception; an entity that was never
        // inserted also returns null because its id is unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true declares CheckGoods mutable, which updateKeyAfterInsert depends on to set
        // the id.
        return true;
    }
    
}
