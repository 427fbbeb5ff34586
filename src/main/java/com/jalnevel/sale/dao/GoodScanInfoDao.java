/*
 * Maps GoodScanInfo objects to rows of the GOOD_SCAN_INFO SQLite table through greenDAO's
 * AbstractDao, keyed by an auto-assigned Long id. bindValues writes each non-null field to a
 * statement at its column's position. readKey and the two readEntity methods read the same
 * positions back from a Cursor. The Properties ordinals, the CREATE TABLE column list, the bind
 * indices and the cursor offsets share one order, so any column change has to be made in all four
 * places. Most fields are kept as text, including price and quantity; scan is a Boolean stored as
 * an integer.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.GoodScanInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table GOOD_SCAN_INFO.
*/
public class GoodScanInfoDao extends AbstractDao<GoodScanInfo, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "GOOD_SCAN_INFO";

    /**
     * Properties of entity GoodScanInfo.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * Each ordinal is the column position and cursor offset, and each bind index is the
         * ordinal plus one. Only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Store_id = new Property(1, String.class, "store_id", false, "STORE_ID");
        public final static Property Sheet_id = new Property(2, String.class, "sheet_id", false, "SHEET_ID");
        public final static Property Counter_no = new Property(3, String.class, "counter_no", false, "COUNTER_NO");
        public final static Property Goods_id = new Property(4, String.class, "goods_id", false, "GOODS_ID");
        public final static Property Goodsname = new Property(5, String.class, "goodsname", false, "GOODSNAME");
        public final static Property Barcode = new Property(6, String.class, "barcode", false, "BARCODE");
        public final static Property Price = new Property(7, String.class, "price", false, "PRICE");
        public final static Property Spec = new Property(8, String.class, "spec", false, "SPEC");
        public final static Property Realqty = new Property(9, String.class, "realqty", false, "REALQTY");
        public final static Property Operator = new Property(10, String.class, "operator", false, "OPERATOR");
        /**
         * Scan is declared Boolean but has an INTEGER column, so it is converted both ways in
         * bindValues and readEntity.
         */
        public final static Property Scan = new Property(11, Boolean.class, "scan", false, "SCAN");
        public final static Property ValidDate = new Property(12, String.class, "ValidDate", false, "VALID_DATE");
        public final static Property PropertyFlag = new Property(13, Integer.class, "PropertyFlag", false, "PROPERTY_FLAG");
    };

    /**
     * Null when the one-argument constructor is used; attachEntity passes it on unchanged.
     */
    private DaoSession daoSession;


    public GoodScanInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so attachEntity can give it to every entity this DAO loads or stores.
     */
    public GoodScanInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, running this on a database that already has the table does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Price and realqty are TEXT columns, so SQLite compares and sorts them as strings, not
        // numbers. For example, "10" sorts before "9".
        db.execSQL("CREATE TABLE " + constraint + "\"GOOD_SCAN_INFO\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"STORE_ID\" TEXT," + // 1: store_id
                "\"SHEET_ID\" TEXT," + // 2: sheet_id
                "\"COUNTER_NO\" TEXT," + // 3: counter_no
                "\"GOODS_ID\" TEXT," + // 4: goods_id
                "\"GOODSNAME\" TEXT," + // 5: goodsname
                "\"BARCODE\" TEXT," + // 6: barcode
                "\"PRICE\" TEXT," + // 7: price
                "\"SPEC\" TEXT," + // 8: spec
                "\"REALQTY\" TEXT," + // 9: realqty
                "\"OPERATOR\" TEXT," + // 10: operator
                "\"SCAN\" INTEGER," + // 11: scan
                "\"VALID_DATE\" TEXT," + // 12: ValidDate
                "\"PROPERTY_FLAG\" INTEGER);"); // 13: PropertyFlag
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite reports an error if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GOOD_SCAN_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GoodScanInfo entity) {
        // Clears values left from the previous entity bound to this reused statement; otherwise a
        // null field would keep the old value instead of becoming NULL.
        stmt.clearBindings();
 
        // A null id stays unbound, so SQLite assigns a new rowid, which updateKeyAfterInsert then
        // writes back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String store_id = entity.getStore_id();
        if (store_id != null) {
            stmt.bindString(2, store_id);
        }
 
        String sheet_id = entity.getSheet_id();
        if (sheet_id != null) {
            stmt.bindString(3, sheet_id);
        }
 
        String counter_no = entity.getCounter_no();
        if (counter_no != null) {
            stmt.bindString(4, counter_no);
        }
 
        String goods_id = entity.getGoods_id();
        if (goods_id != null) {
            stmt.bindString(5, goods_id);
        }
 
        String goodsname = entity.getGoodsname();
        if (goodsname != null) {
            stmt.bindString(6, goodsname);
        }
 
        String barcode = entity.getBarcode();
        if (barcode != null) {
            stmt.bindString(7, barcode);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(8, price);
        }
 
        String spec = entity.getSpec();
        if (spec != null) {
            stmt.bindString(9, spec);
        }
 
        String realqty = entity.getRealqty();
        if (realqty != null) {
            stmt.bindString(10, realqty);
        }
 
        String operator = entity.getOperator();
        if (operator != null) {
            stmt.bindString(11, operator);
        }
 
        Boolean scan = entity.getScan();
        if (scan != null) {
            // true is stored as 1 and false as 0. A null Boolean stays unbound and is stored as
            // NULL.
            stmt.bindLong(12, scan ? 1L: 0L);
        }
 
        String ValidDate = entity.getValidDate();
        if (ValidDate != null) {
            stmt.bindString(13, ValidDate);
        }
 
        Integer PropertyFlag = entity.getPropertyFlag();
        if (PropertyFlag != null) {
            // Index 14 is ordinal 13 plus one, the last column PROPERTY_FLAG.
            stmt.bindLong(14, PropertyFlag);
        }
    }

    @Override
    protected void attachEntity(GoodScanInfo entity) {
        // Runs the base class's attach step first, then gives the entity this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this table's columns counted from offset; a NULL id gives null
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GoodScanInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow column order and must match the GoodScanInfo constructor. For scan, any
        // non-zero stored value reads as true, so 1 and 2 both give true, 0 gives false, and NULL
        // gives null.
        GoodScanInfo entity = new GoodScanInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // store_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sheet_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // counter_no
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // goods_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // goodsname
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // barcode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // price
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // spec
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // realqty
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // operator
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // scan
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // ValidDate
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13) // PropertyFlag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GoodScanInfo entity, int offset) {
        // Refills an existing object in place with the same mapping as the constructor-based
        // readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStore_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSheet_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCounter_no(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGoods_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGoodsname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBarcode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPrice(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSpec(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRealqty(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOperator(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Uses the same conversion as the constructor path: non-zero is true, 0 is false, NULL is
        // null.
        entity.setScan(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setValidDate(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPropertyFlag(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GoodScanInfo entity, long rowId) {
        // rowId is the value SQLite assigned on insert; storing it lets later updates and deletes
        // target this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GoodScanInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run UPDATE statements for this entity type.
        return true;
    }
    
}
