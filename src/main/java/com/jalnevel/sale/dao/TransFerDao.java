/*
 * Maps TransFer objects to rows of the SQLite table TRANS_FER through the greenDAO base class,
 * which calls these hooks when it inserts, updates, loads and refreshes. The Properties ordinals,
 * the column order in createTable, the bind positions in bindValues and the cursor positions in
 * both readEntity methods must stay in step. Writes go entity to bindValues to SQLite, then
 * updateKeyAfterInsert copies the new row id back. Reads go cursor to readEntity and then
 * attachEntity, which hands the entity this DAO's session.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.TransFer;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table TRANS_FER.
*/
public class TransFerDao extends AbstractDao<TransFer, Long> {

    /**
     * Must equal the table name written into the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "TRANS_FER";

    /**
     * Properties of entity TransFer.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal: readEntity reads a property at offset plus
         * this number, and bindValues binds it at this number plus one. Id is the only one flagged
         * as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property ReceiptNO = new Property(1, String.class, "ReceiptNO", false, "RECEIPT_NO");
        public final static Property CheckOper = new Property(2, String.class, "CheckOper", false, "CHECK_OPER");
        public final static Property StoreID = new Property(3, String.class, "StoreID", false, "STORE_ID");
        public final static Property ToStoreID = new Property(4, String.class, "ToStoreID", false, "TO_STORE_ID");
        public final static Property VendorID = new Property(5, String.class, "VendorID", false, "VENDOR_ID");
        public final static Property Vendor = new Property(6, String.class, "Vendor", false, "VENDOR");
        public final static Property BillDate = new Property(7, String.class, "BillDate", false, "BILL_DATE");
        public final static Property Memo = new Property(8, String.class, "Memo", false, "MEMO");
        public final static Property ValidDate = new Property(9, String.class, "ValidDate", false, "VALID_DATE");
    };

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then passes null to
     * the entity.
     */
    private DaoSession daoSession;


    public TransFerDao(DaoConfig config) {
        super(config);
    }
    
    public TransFerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does not
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals; AUTOINCREMENT lets SQLite pick the
        // ID when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"TRANS_FER\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RECEIPT_NO\" TEXT," + // 1: ReceiptNO
                "\"CHECK_OPER\" TEXT," + // 2: CheckOper
                "\"STORE_ID\" TEXT," + // 3: StoreID
                "\"TO_STORE_ID\" TEXT," + // 4: ToStoreID
                "\"VENDOR_ID\" TEXT," + // 5: VendorID
                "\"VENDOR\" TEXT," + // 6: Vendor
                "\"BILL_DATE\" TEXT," + // 7: BillDate
                "\"MEMO\" TEXT," + // 8: Memo
                "\"VALID_DATE\" TEXT);"); // 9: ValidDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, SQLite reports an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRANS_FER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TransFer entity) {
        // The statement may still hold values from an earlier entity; clearing first makes every
        // field skipped below go in as NULL.
        stmt.clearBindings();
 
        // A null id leaves position 1 as NULL, so SQLite assigns the next key and
        // updateKeyAfterInsert later copies it back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Bind positions are ordinal plus one: ReceiptNO has ordinal 1 and goes to position 2,
        // ValidDate has ordinal 9 and goes to 10.
        String ReceiptNO = entity.getReceiptNO();
        if (ReceiptNO != null) {
            stmt.bindString(2, ReceiptNO);
        }
 
        String CheckOper = entity.getCheckOper();
        if (CheckOper != null) {
            stmt.bindString(3, CheckOper);
        }
 
        String StoreID = entity.getStoreID();
        if (StoreID != null) {
            stmt.bindString(4, StoreID);
        }
 
        String ToStoreID = entity.getToStoreID();
        if (ToStoreID != null) {
            stmt.bindString(5, ToStoreID);
        }
 
        String VendorID = entity.getVendorID();
        if (VendorID != null) {
            stmt.bindString(6, VendorID);
        }
 
        String Vendor = entity.getVendor();
        if (Vendor != null) {
            stmt.bindString(7, Vendor);
        }
 
        String BillDate = entity.getBillDate();
        if (BillDate != null) {
            stmt.bindString(8, BillDate);
        }
 
        String Memo = entity.getMemo();
        if (Memo != null) {
            stmt.bindString(9, Memo);
        }
 
        String ValidDate = entity.getValidDate();
        if (ValidDate != null) {
            stmt.bindString(10, ValidDate);
        }
    }

    @Override
    protected void attachEntity(TransFer entity) {
        super.attachEntity(entity);
        // Runs after the base class has attached the entity, giving it the session held by this
        // DAO.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; offset shifts the block when other
        // columns come first in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TransFer readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, with SQL NULL becoming Java null; at
        // offset 3, ReceiptNO comes from cursor column 4.
        TransFer entity = new TransFer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ReceiptNO
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // CheckOper
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // StoreID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ToStoreID
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // VendorID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Vendor
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // BillDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Memo
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // ValidDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TransFer entity, int offset) {
        // Refills an existing instance with the same column layout as the constructor call above,
        // overwriting every field, including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReceiptNO(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCheckOper(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStoreID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setToStoreID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVendorID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVendor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBillDate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMemo(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setValidDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TransFer entity, long rowId) {
        // Copies the row id SQLite assigned into the entity so later updates and deletes can find
        // the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TransFer entity) {
        // Returns null for a null entity and also for one whose id was never set.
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
