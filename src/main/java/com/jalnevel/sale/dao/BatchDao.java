/*
 * Maps Batch entities to the BATCH table through greenDAO. bindValues copies an entity's eight
 * fields into an SQL statement, and the two readEntity forms copy a cursor row back into a new or
 * existing entity. The key type is Void and the table has no primary key, so every key method
 * returns null. Column order is shared by createTable, the Properties ordinals, the bind indexes
 * and the cursor offsets, and all four must change together.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.Batch;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table BATCH.
*/
public class BatchDao extends AbstractDao<Batch, Void> {

    public static final String TABLENAME = "BATCH";

    /**
     * Properties of entity Batch.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * The first argument of each Property is its column ordinal. It must match the column
         * position in createTable and the offset used in readEntity.
         */
        public final static Property Item_id = new Property(0, String.class, "item_id", false, "ITEM_ID");
        public final static Property Branch_no = new Property(1, String.class, "branch_no", false, "BRANCH_NO");
        public final static Property Batch_no = new Property(2, String.class, "batch_no", false, "BATCH_NO");
        public final static Property Qty = new Property(3, Double.class, "qty", false, "QTY");
        public final static Property ProductDate = new Property(4, String.class, "productDate", false, "PRODUCT_DATE");
        public final static Property ExpirDate = new Property(5, String.class, "expirDate", false, "EXPIR_DATE");
        public final static Property SN = new Property(6, String.class, "SN", false, "SN");
        public final static Property Remark = new Property(7, String.class, "remark", false, "REMARK");
    };

    public BatchDao(DaoConfig config) {
        super(config);
    }
    
    public BatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes creating an existing table a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order fixes the positions used elsewhere. For example, QTY is ordinal 3,
        // bound at parameter index 4 in bindValues (1-based) and read at offset + 3 in readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"BATCH\" (" + //
                "\"ITEM_ID\" TEXT," + // 0: item_id
                "\"BRANCH_NO\" TEXT," + // 1: branch_no
                "\"BATCH_NO\" TEXT," + // 2: batch_no
                "\"QTY\" REAL," + // 3: qty
                "\"PRODUCT_DATE\" TEXT," + // 4: productDate
                "\"EXPIR_DATE\" TEXT," + // 5: expirDate
                "\"SN\" TEXT," + // 6: SN
                "\"REMARK\" TEXT);"); // 7: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BATCH\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Batch entity) {
        // Every parameter is reset to NULL first. A reused statement would otherwise keep the
        // previous entity's value wherever the current field is null and its bind is skipped.
        stmt.clearBindings();
 
        String item_id = entity.getItem_id();
        if (item_id != null) {
            stmt.bindString(1, item_id);
        }
 
        String branch_no = entity.getBranch_no();
        if (branch_no != null) {
            stmt.bindString(2, branch_no);
        }
 
        String batch_no = entity.getBatch_no();
        if (batch_no != null) {
            stmt.bindString(3, batch_no);
        }
 
        // qty is a boxed Double. When it is null the bind is skipped, so the column stores NULL
        // rather than 0.0.
        Double qty = entity.getQty();
        if (qty != null) {
            stmt.bindDouble(4, qty);
        }
 
        String productDate = entity.getProductDate();
        if (productDate != null) {
            stmt.bindString(5, productDate);
        }
 
        String expirDate = entity.getExpirDate();
        if (expirDate != null) {
            stmt.bindString(6, expirDate);
        }
 
        String SN = entity.getSN();
        if (SN != null) {
            stmt.bindString(7, SN);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(8, remark);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so there is nothing to read and null is returned for every
        // row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Batch readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before it is read, so SQL NULL becomes Java null
        // instead of depending on what getString or getDouble return for NULL.
        Batch entity = new Batch( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // item_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // branch_no
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // batch_no
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // qty
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // productDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // expirDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // SN
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Batch entity, int offset) {
        // Uses the same mapping as the constructor form but overwrites an existing entity in
        // place. offset shifts every index, so the eight columns can start anywhere in the cursor
        // row.
        entity.setItem_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBranch_no(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBatch_no(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQty(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setProductDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExpirDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSN(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Batch entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Batch entity) {
        // Returns null for every entity, so this DAO has no key to identify a stored row.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports entities as updateable even though no key is defined.
        return true;
    }
    
}
