/*
 * Maps Master records to the MASTER table through greenDAO, keyed by a Long stored in column N_ID
 * rather than ID. Every column other than the key is nullable, including the numeric type,
 * revenuemoney, insertStatus and approve_flag. So bindValues binds a field only when it is
 * non-null, and both readEntity methods turn NULL back into null with isNull. The Properties
 * ordinals, the order of columns in createTable, the 1-based bind indexes and the cursor offsets
 * follow one shared sequence, so they must change together. After an insert, the generated row id
 * is written into nID, and attachEntity gives the entity the session held from the second
 * constructor.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.Master;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MASTER.
*/
public class MasterDao extends AbstractDao<Master, Long> {

    public static final String TABLENAME = "MASTER";

    /**
     * Properties of entity Master.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * The key property is named nID and maps to column N_ID; getKey, readKey and
         * updateKeyAfterInsert all go through getNID/setNID and offset+0.
         */
        public final static Property NID = new Property(0, Long.class, "nID", true, "N_ID");
        /**
         * type is nullable here: bindValues reads it as an Integer and skips it when null, and its
         * column carries no NOT NULL.
         */
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Pay_type = new Property(2, String.class, "pay_type", false, "PAY_TYPE");
        public final static Property Pay_name = new Property(3, String.class, "pay_name", false, "PAY_NAME");
        public final static Property Sheet_no = new Property(4, String.class, "sheet_no", false, "SHEET_NO");
        public final static Property Voucher_no = new Property(5, String.class, "voucher_no", false, "VOUCHER_NO");
        public final static Property Branch_no_in = new Property(6, String.class, "branch_no_in", false, "BRANCH_NO_IN");
        public final static Property Branch_no_out = new Property(7, String.class, "branch_no_out", false, "BRANCH_NO_OUT");
        public final static Property Branch_name_in = new Property(8, String.class, "branch_name_in", false, "BRANCH_NAME_IN");
        public final static Property Branch_name_out = new Property(9, String.class, "branch_name_out", false, "BRANCH_NAME_OUT");
        public final static Property Oper_id = new Property(10, String.class, "oper_id", false, "OPER_ID");
        public final static Property Oper_name = new Property(11, String.class, "oper_name", false, "OPER_NAME");
        public final static Property User_no = new Property(12, String.class, "user_no", false, "USER_NO");
        public final static Property User_name = new Property(13, String.class, "user_name", false, "USER_NAME");
        public final static Property Vips_no = new Property(14, String.class, "vips_no", false, "VIPS_NO");
        public final static Property Vips_name = new Property(15, String.class, "vips_name", false, "VIPS_NAME");
        public final static Property Supcust_no = new Property(16, String.class, "supcust_no", false, "SUPCUST_NO");
        public final static Property Supcust_name = new Property(17, String.class, "supcust_name", false, "SUPCUST_NAME");
        public final static Property Supcust_linkman = new Property(18, String.class, "supcust_linkman", false, "SUPCUST_LINKMAN");
        /**
         * revenuemoney is a nullable REAL and is bound with bindDouble only when present; paytime
         * and optime beside it are kept as TEXT.
         */
        public final static Property Revenuemoney = new Property(19, Double.class, "revenuemoney", false, "REVENUEMONEY");
        public final static Property InsertStatus = new Property(20, Integer.class, "insertStatus", false, "INSERT_STATUS");
        public final static Property Paytime = new Property(21, String.class, "paytime", false, "PAYTIME");
        public final static Property Optime = new Property(22, String.class, "optime", false, "OPTIME");
        public final static Property Approve_flag = new Property(23, Integer.class, "approve_flag", false, "APPROVE_FLAG");
        public final static Property Remark = new Property(24, String.class, "remark", false, "REMARK");
    };

    /**
     * Null unless the two-argument constructor set it; attachEntity hands it to each attached
     * Master.
     */
    private DaoSession daoSession;


    /**
     * Constructor without a session, so attachEntity will pass null to entities.
     */
    public MasterDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Hands the session to AbstractDao and keeps its own copy for attachEntity.
     */
    public MasterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space separates the clause from the table name: ifNotExists true gives
        // CREATE TABLE IF NOT EXISTS "MASTER", false gives CREATE TABLE "MASTER", which fails if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // N_ID is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert with no key lets SQLite assign
        // one; unlike GOODS, no column here is declared NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MASTER\" (" + //
                "\"N_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: nID
                "\"TYPE\" INTEGER," + // 1: type
                "\"PAY_TYPE\" TEXT," + // 2: pay_type
                "\"PAY_NAME\" TEXT," + // 3: pay_name
                "\"SHEET_NO\" TEXT," + // 4: sheet_no
                "\"VOUCHER_NO\" TEXT," + // 5: voucher_no
                "\"BRANCH_NO_IN\" TEXT," + // 6: branch_no_in
                "\"BRANCH_NO_OUT\" TEXT," + // 7: branch_no_out
                "\"BRANCH_NAME_IN\" TEXT," + // 8: branch_name_in
                "\"BRANCH_NAME_OUT\" TEXT," + // 9: branch_name_out
                "\"OPER_ID\" TEXT," + // 10: oper_id
                "\"OPER_NAME\" TEXT," + // 11: oper_name
                "\"USER_NO\" TEXT," + // 12: user_no
                "\"USER_NAME\" TEXT," + // 13: user_name
                "\"VIPS_NO\" TEXT," + // 14: vips_no
                "\"VIPS_NAME\" TEXT," + // 15: vips_name
                "\"SUPCUST_NO\" TEXT," + // 16: supcust_no
                "\"SUPCUST_NAME\" TEXT," + // 17: supcust_name
                "\"SUPCUST_LINKMAN\" TEXT," + // 18: supcust_linkman
                "\"REVENUEMONEY\" REAL," + // 19: revenuemoney
                "\"INSERT_STATUS\" INTEGER," + // 20: insertStatus
                "\"PAYTIME\" TEXT," + // 21: paytime
                "\"OPTIME\" TEXT," + // 22: optime
                "\"APPROVE_FLAG\" INTEGER," + // 23: approve_flag
                "\"REMARK\" TEXT);"); // 24: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true makes the drop do nothing when MASTER is missing; false raises an SQL
        // error in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MASTER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Master entity) {
        // Because the statement is reused and null fields are skipped rather than bound, clearing
        // first makes those fields NULL instead of repeating the last entity's values.
        stmt.clearBindings();
 
        // A null nID stays unbound so SQLite assigns the key; updateKeyAfterInsert then stores it
        // in the entity.
        Long nID = entity.getNID();
        if (nID != null) {
            stmt.bindLong(1, nID);
        }
 
        // Integer values go through bindLong, which widens them to long; type, ordinal 1, lands at
        // index 2.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        String pay_type = entity.getPay_type();
        if (pay_type != null) {
            stmt.bindString(3, pay_type);
        }
 
        String pay_name = entity.getPay_name();
        if (pay_name != null) {
            stmt.bindString(4, pay_name);
        }
 
        String sheet_no = entity.getSheet_no();
        if (sheet_no != null) {
            stmt.bindString(5, sheet_no);
        }
 
        String voucher_no = entity.getVoucher_no();
        if (voucher_no != null) {
            stmt.bindString(6, voucher_no);
        }
 
        String branch_no_in = entity.getBranch_no_in();
        if (branch_no_in != null) {
            stmt.bindString(7, branch_no_in);
        }
 
        String branch_no_out = entity.getBranch_no_out();
        if (branch_no_out != null) {
            stmt.bindString(8, branch_no_out);
        }
 
        String branch_name_in = entity.getBranch_name_in();
        if (branch_name_in != null) {
            stmt.bindString(9, branch_name_in);
        }
 
        String branch_name_out = entity.getBranch_name_out();
        if (branch_name_out != null) {
            stmt.bindString(10, branch_name_out);
        }
 
        String oper_id = entity.getOper_id();
        if (oper_id != null) {
            stmt.bindString(11, oper_id);
        }
 
        String oper_name = entity.getOper_name();
        if (oper_name != null) {
            stmt.bindString(12, oper_name);
        }
 
        String user_no = entity.getUser_no();
        if (user_no != null) {
            stmt.bindString(13, user_no);
        }
 
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(14, user_name);
        }
 
        String vips_no = entity.getVips_no();
        if (vips_no != null) {
            stmt.bindString(15, vips_no);
        }
 
        String vips_name = entity.getVips_name();
        if (vips_name != null) {
            stmt.bindString(16, vips_name);
        }
 
        String supcust_no = entity.getSupcust_no();
        if (supcust_no != null) {
            stmt.bindString(17, supcust_no);
        }
 
        String supcust_name = entity.getSupcust_name();
        if (supcust_name != null) {
            stmt.bindString(18, supcust_name);
        }
 
        String supcust_linkman = entity.getSupcust_linkman();
        if (supcust_linkman != null) {
            stmt.bindString(19, supcust_linkman);
        }
 
        // revenuemoney, ordinal 19, is bound at index 20 only if non-null, so a missing amount is
        // stored as NULL rather than 0.
        Double revenuemoney = entity.getRevenuemoney();
        if (revenuemoney != null) {
            stmt.bindDouble(20, revenuemoney);
        }
 
        // insertStatus and approve_flag (indexes 21 and 24) follow the same rule and become NULL
        // when unset.
        Integer insertStatus = entity.getInsertStatus();
        if (insertStatus != null) {
            stmt.bindLong(21, insertStatus);
        }
 
        String paytime = entity.getPaytime();
        if (paytime != null) {
            stmt.bindString(22, paytime);
        }
 
        String optime = entity.getOptime();
        if (optime != null) {
            stmt.bindString(23, optime);
        }
 
        Integer approve_flag = entity.getApprove_flag();
        if (approve_flag != null) {
            stmt.bindLong(24, approve_flag);
        }
 
        // remark, the last ordinal 24, uses index 25, the highest index bound for MASTER.
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(25, remark);
        }
    }

    /**
     * Runs the base attach step, then stores this DAO's session in the entity; it is null if the
     * one-argument constructor built the DAO.
     */
    @Override
    protected void attachEntity(Master entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the N_ID key at offset+0, returning null for a NULL key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Master readEntity(Cursor cursor, int offset) {
        // Builds a Master from 25 columns starting at offset; numeric columns use isNull too, so a
        // NULL revenuemoney gives null and not 0.0. With offset 3, for example, sheet_no, ordinal
        // 4, is read from column 7.
        Master entity = new Master( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // nID
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pay_type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pay_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sheet_no
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // voucher_no
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // branch_no_in
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // branch_no_out
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // branch_name_in
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // branch_name_out
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // oper_id
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // oper_name
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // user_no
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // user_name
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // vips_no
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // vips_name
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // supcust_no
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // supcust_name
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // supcust_linkman
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19), // revenuemoney
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // insertStatus
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // paytime
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // optime
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // approve_flag
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24) // remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Master entity, int offset) {
        // Overwrites an existing Master from the same column positions, so an already loaded
        // instance can be refreshed in place; numeric fields are reset to null when their columns
        // are NULL.
        entity.setNID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setPay_type(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPay_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSheet_no(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVoucher_no(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBranch_no_in(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBranch_no_out(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBranch_name_in(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBranch_name_out(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOper_id(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOper_name(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUser_no(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUser_name(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setVips_no(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setVips_name(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSupcust_no(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSupcust_name(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSupcust_linkman(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setRevenuemoney(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setInsertStatus(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setPaytime(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setOptime(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setApprove_flag(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setRemark(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Master entity, long rowId) {
        // The row id from the insert is the N_ID value, since N_ID is the INTEGER PRIMARY KEY, so
        // it goes into nID and is also returned as the key.
        entity.setNID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Master entity) {
        // A null entity returns a null key instead of throwing.
        if(entity != null) {
            return entity.getNID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports to AbstractDao that Master entities can be updated.
        return true;
    }
    
}
