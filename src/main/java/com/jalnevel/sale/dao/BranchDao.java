/*
 * Maps Branch entities to the BRANCH table through greenDAO, keyed by the text column BRANCH_NO.
 * bindValues writes an entity's five fields into a statement, and the readEntity forms rebuild or
 * refill an entity from a cursor row. getKey, readKey and updateKeyAfterInsert all return
 * branch_no, so the key always comes from the entity itself and never from the SQLite row id.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.Branch;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table BRANCH.
*/
public class BranchDao extends AbstractDao<Branch, String> {

    public static final String TABLENAME = "BRANCH";

    /**
     * Properties of entity Branch.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * Branch_no is the only Property whose primary-key flag is true, matching the BRANCH_NO
         * column's PRIMARY KEY NOT NULL in createTable.
         */
        public final static Property Branch_no = new Property(0, String.class, "branch_no", true, "BRANCH_NO");
        public final static Property Branch_name = new Property(1, String.class, "branch_name", false, "BRANCH_NAME");
        public final static Property Branch_address = new Property(2, String.class, "branch_address", false, "BRANCH_ADDRESS");
        public final static Property Sale_type = new Property(3, String.class, "sale_type", false, "SALE_TYPE");
        public final static Property Remark = new Property(4, String.class, "remark", false, "REMARK");
    };

    public BranchDao(DaoConfig config) {
        super(config);
    }
    
    public BranchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL on the key means an entity with a null branch_no is rejected on insert. Its
        // bind is skipped, so clearBindings leaves the parameter NULL and the constraint fails.
        db.execSQL("CREATE TABLE " + constraint + "\"BRANCH\" (" + //
                "\"BRANCH_NO\" TEXT PRIMARY KEY NOT NULL ," + // 0: branch_no
                "\"BRANCH_NAME\" TEXT," + // 1: branch_name
                "\"BRANCH_ADDRESS\" TEXT," + // 2: branch_address
                "\"SALE_TYPE\" TEXT," + // 3: sale_type
                "\"REMARK\" TEXT);"); // 4: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BRANCH\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Branch entity) {
        // Clears all parameters so a skipped bind for a null field writes NULL instead of the
        // previous entity's value.
        stmt.clearBindings();
 
        String branch_no = entity.getBranch_no();
        if (branch_no != null) {
            stmt.bindString(1, branch_no);
        }
 
        String branch_name = entity.getBranch_name();
        if (branch_name != null) {
            stmt.bindString(2, branch_name);
        }
 
        String branch_address = entity.getBranch_address();
        if (branch_address != null) {
            stmt.bindString(3, branch_address);
        }
 
        String sale_type = entity.getSale_type();
        if (sale_type != null) {
            stmt.bindString(4, sale_type);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(5, remark);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads column 0 because branch_no is the first column. A NULL key cell yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Branch readEntity(Cursor cursor, int offset) {
        // Checks every column with isNull so SQL NULL maps to Java null; the offsets 0 to 4 follow
        // the createTable order.
        Branch entity = new Branch( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // branch_no
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // branch_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // branch_address
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sale_type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Branch entity, int offset) {
        entity.setBranch_no(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBranch_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBranch_address(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSale_type(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRemark(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Branch entity, long rowId) {
        // The key is the entity's own branch_no, so rowId is ignored and the existing value is
        // returned unchanged.
        return entity.getBranch_no();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Branch entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getBranch_no();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Branch rows can be updated in place because each one is identified by branch_no.
        return true;
    }
    
}
