/*
 * Maps TransferItem objects to rows of the SQLite table TRANSFER_ITEM through the greenDAO base
 * class, which drives the hooks below during insert, update, load and refresh. Each of the 25
 * properties has an ordinal that fixes its column in createTable, its cursor position (offset plus
 * ordinal) in both readEntity methods and its bind position (ordinal plus one) in bindValues, so
 * all four must change together. Strings are stored as TEXT, Double as REAL, and Integer and
 * Boolean as INTEGER, with Boolean written as 1 or 0. After an insert the row id is copied back
 * into the entity, and loaded entities receive this DAO's session.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.TransferItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table TRANSFER_ITEM.
*/
public class TransferItemDao extends AbstractDao<TransferItem, Long> {

    /**
     * Must equal the table name used in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "TRANSFER_ITEM";

    /**
     * Properties of entity TransferItem.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * Ordinal 0, the only property flagged as primary key; readKey and getKey both use it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property GoodsID = new Property(1, String.class, "GoodsID", false, "GOODS_ID");
        public final static Property BarCode = new Property(2, String.class, "BarCode", false, "BAR_CODE");
        public final static Property Name = new Property(3, String.class, "Name", false, "NAME");
        /**
         * Double properties map to REAL columns, are bound with bindDouble and read with
         * getDouble.
         */
        public final static Property Price = new Property(4, Double.class, "Price", false, "PRICE");
        public final static Property Specification = new Property(5, String.class, "Specification", false, "SPECIFICATION");
        public final static Property OrderQty = new Property(6, Double.class, "OrderQty", false, "ORDER_QTY");
        public final static Property SendQty = new Property(7, Double.class, "SendQty", false, "SEND_QTY");
        public final static Property RecQty = new Property(8, Double.class, "RecQty", false, "REC_QTY");
        public final static Property BuyPrice = new Property(9, Double.class, "BuyPrice", false, "BUY_PRICE");
        public final static Property StockPrice = new Property(10, Double.class, "StockPrice", false, "STOCK_PRICE");
        public final static Property AQty = new Property(11, Double.class, "AQty", false, "AQTY");
        /**
         * Integer properties map to INTEGER columns, are bound with bindLong, which widens the
         * int, and read back with getInt.
         */
        public final static Property ScanQty = new Property(12, Integer.class, "ScanQty", false, "SCAN_QTY");
        public final static Property Memo = new Property(13, String.class, "Memo", false, "MEMO");
        public final static Property PromFlag = new Property(14, Integer.class, "PromFlag", false, "PROM_FLAG");
        public final static Property StoreID = new Property(15, String.class, "StoreID", false, "STORE_ID");
        public final static Property ReceiptNO = new Property(16, String.class, "ReceiptNO", false, "RECEIPT_NO");
        public final static Property CounterNO = new Property(17, String.class, "CounterNO", false, "COUNTER_NO");
        /**
         * Boolean properties have no SQLite type of their own; they are stored in INTEGER columns
         * as 1 or 0.
         */
        public final static Property IsUpload = new Property(18, Boolean.class, "IsUpload", false, "IS_UPLOAD");
        public final static Property IsVerify = new Property(19, Boolean.class, "IsVerify", false, "IS_VERIFY");
        public final static Property StockQty = new Property(20, Double.class, "StockQty", false, "STOCK_QTY");
        public final static Property Type = new Property(21, Integer.class, "Type", false, "TYPE");
        public final static Property CreateDate = new Property(22, String.class, "CreateDate", false, "CREATE_DATE");
        public final static Property ValidDate = new Property(23, String.class, "ValidDate", false, "VALID_DATE");
        public final static Property PropertyFlag = new Property(24, Integer.class, "PropertyFlag", false, "PROPERTY_FLAG");
    };

    /**
     * Null when the one-argument constructor is used, and attachEntity then passes that null on to
     * each entity.
     */
    private DaoSession daoSession;


    public TransferItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so attachEntity can hand it to every entity this DAO attaches.
     */
    public TransferItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating the table again on a database that has it does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order, 0 to 24; adding a column means a new ordinal here,
        // in Properties, in bindValues and in both readEntity methods.
        db.execSQL("CREATE TABLE " + constraint + "\"TRANSFER_ITEM\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GOODS_ID\" TEXT," + // 1: GoodsID
                "\"BAR_CODE\" TEXT," + // 2: BarCode
                "\"NAME\" TEXT," + // 3: Name
                "\"PRICE\" REAL," + // 4: Price
                "\"SPECIFICATION\" TEXT," + // 5: Specification
                "\"ORDER_QTY\" REAL," + // 6: OrderQty
                "\"SEND_QTY\" REAL," + // 7: SendQty
                "\"REC_QTY\" REAL," + // 8: RecQty
                "\"BUY_PRICE\" REAL," + // 9: BuyPrice
                "\"STOCK_PRICE\" REAL," + // 10: StockPrice
                "\"AQTY\" REAL," + // 11: AQty
                "\"SCAN_QTY\" INTEGER," + // 12: ScanQty
                "\"MEMO\" TEXT," + // 13: Memo
                "\"PROM_FLAG\" INTEGER," + // 14: PromFlag
                "\"STORE_ID\" TEXT," + // 15: StoreID
                "\"RECEIPT_NO\" TEXT," + // 16: ReceiptNO
                "\"COUNTER_NO\" TEXT," + // 17: CounterNO
                "\"IS_UPLOAD\" INTEGER," + // 18: IsUpload
                "\"IS_VERIFY\" INTEGER," + // 19: IsVerify
                "\"STOCK_QTY\" REAL," + // 20: StockQty
                "\"TYPE\" INTEGER," + // 21: Type
                "\"CREATE_DATE\" TEXT," + // 22: CreateDate
                "\"VALID_DATE\" TEXT," + // 23: ValidDate
                "\"PROPERTY_FLAG\" INTEGER);"); // 24: PropertyFlag
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, SQLite reports an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRANSFER_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TransferItem entity) {
        // Clears values left from an earlier entity, so any field skipped below for being null is
        // written as NULL.
        stmt.clearBindings();
 
        // A null id leaves position 1 as NULL and SQLite assigns the key through AUTOINCREMENT.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Positions are ordinal plus one throughout: GoodsID has ordinal 1 and goes to position 2.
        String GoodsID = entity.getGoodsID();
        if (GoodsID != null) {
            stmt.bindString(2, GoodsID);
        }
 
        String BarCode = entity.getBarCode();
        if (BarCode != null) {
            stmt.bindString(3, BarCode);
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(4, Name);
        }
 
        // Price has ordinal 4 and is bound at position 5 as a double.
        Double Price = entity.getPrice();
        if (Price != null) {
            stmt.bindDouble(5, Price);
        }
 
        String Specification = entity.getSpecification();
        if (Specification != null) {
            stmt.bindString(6, Specification);
        }
 
        Double OrderQty = entity.getOrderQty();
        if (OrderQty != null) {
            stmt.bindDouble(7, OrderQty);
        }
 
        Double SendQty = entity.getSendQty();
        if (SendQty != null) {
            stmt.bindDouble(8, SendQty);
        }
 
        Double RecQty = entity.getRecQty();
        if (RecQty != null) {
            stmt.bindDouble(9, RecQty);
        }
 
        Double BuyPrice = entity.getBuyPrice();
        if (BuyPrice != null) {
            stmt.bindDouble(10, BuyPrice);
        }
 
        Double StockPrice = entity.getStockPrice();
        if (StockPrice != null) {
            stmt.bindDouble(11, StockPrice);
        }
 
        Double AQty = entity.getAQty();
        if (AQty != null) {
            stmt.bindDouble(12, AQty);
        }
 
        // ScanQty is an Integer bound through bindLong; the int value widens to long without loss.
        Integer ScanQty = entity.getScanQty();
        if (ScanQty != null) {
            stmt.bindLong(13, ScanQty);
        }
 
        String Memo = entity.getMemo();
        if (Memo != null) {
            stmt.bindString(14, Memo);
        }
 
        Integer PromFlag = entity.getPromFlag();
        if (PromFlag != null) {
            stmt.bindLong(15, PromFlag);
        }
 
        String StoreID = entity.getStoreID();
        if (StoreID != null) {
            stmt.bindString(16, StoreID);
        }
 
        String ReceiptNO = entity.getReceiptNO();
        if (ReceiptNO != null) {
            stmt.bindString(17, ReceiptNO);
        }
 
        String CounterNO = entity.getCounterNO();
        if (CounterNO != null) {
            stmt.bindString(18, CounterNO);
        }
 
        // A Boolean is stored as a number: true binds 1, false binds 0, and null leaves the column
        // NULL.
        Boolean IsUpload = entity.getIsUpload();
        if (IsUpload != null) {
            stmt.bindLong(19, IsUpload ? 1L: 0L);
        }
 
        Boolean IsVerify = entity.getIsVerify();
        if (IsVerify != null) {
            stmt.bindLong(20, IsVerify ? 1L: 0L);
        }
 
        Double StockQty = entity.getStockQty();
        if (StockQty != null) {
            stmt.bindDouble(21, StockQty);
        }
 
        Integer Type = entity.getType();
        if (Type != null) {
            stmt.bindLong(22, Type);
        }
 
        String CreateDate = entity.getCreateDate();
        if (CreateDate != null) {
            stmt.bindString(23, CreateDate);
        }
 
        String ValidDate = entity.getValidDate();
        if (ValidDate != null) {
            stmt.bindString(24, ValidDate);
        }
 
        // PropertyFlag is the last column, ordinal 24, so it binds at position 25, the highest
        // placeholder.
        Integer PropertyFlag = entity.getPropertyFlag();
        if (PropertyFlag != null) {
            stmt.bindLong(25, PropertyFlag);
        }
    }

    @Override
    protected void attachEntity(TransferItem entity) {
        // The base class attaches the entity first; then the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's block, which starts at offset
        // within the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TransferItem readEntity(Cursor cursor, int offset) {
        // Every column is read at offset plus its ordinal, with SQL NULL giving Java null. Boolean
        // columns are read with getShort and compared to zero, so a stored 1 gives true and 0
        // gives false. At offset 0, BarCode comes from column 2 and PropertyFlag from column 24.
        TransferItem entity = new TransferItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // GoodsID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // BarCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Name
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // Price
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Specification
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // OrderQty
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // SendQty
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // RecQty
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // BuyPrice
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // StockPrice
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // AQty
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // ScanQty
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // Memo
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // PromFlag
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // StoreID
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // ReceiptNO
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // CounterNO
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // IsUpload
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // IsVerify
            cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20), // StockQty
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // Type
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // CreateDate
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // ValidDate
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24) // PropertyFlag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TransferItem entity, int offset) {
        // Same column layout as the constructor call above, written into an existing instance;
        // every field, including id, is overwritten.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGoodsID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBarCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPrice(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setSpecification(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOrderQty(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setSendQty(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setRecQty(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setBuyPrice(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setStockPrice(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setAQty(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setScanQty(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setMemo(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPromFlag(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setStoreID(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setReceiptNO(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCounterNO(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // A nonzero stored value gives true, zero gives false and NULL leaves the field null.
        entity.setIsUpload(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setIsVerify(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setStockQty(cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20));
        entity.setType(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setCreateDate(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setValidDate(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setPropertyFlag(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TransferItem entity, long rowId) {
        // Copies the id SQLite assigned into the entity so that later updates and deletes by key
        // reach this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TransferItem entity) {
        // A null entity gives null, as does an entity whose id has not been set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports that instances can be refilled in place through the three-argument readEntity.
        return true;
    }
    
}
