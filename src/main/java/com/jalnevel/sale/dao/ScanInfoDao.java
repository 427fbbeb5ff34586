/*
 * Maps ScanInfo entities to the 54-column SCAN_INFO table through greenDAO's AbstractDao, with
 * N_ID as an autoincrementing Long key. createTable and dropTable manage the schema, and
 * bindValues copies an entity into a prepared statement by 1-based parameter position. readKey and
 * the two readEntity methods read a cursor row by 0-based offset. updateKeyAfterInsert writes the
 * row id SQLite assigned back into the entity, and attachEntity hands each attached entity the
 * DaoSession given to the two-argument constructor. The Properties ordinals, the column list in
 * createTable, the bind indices and the cursor offsets all describe one column order and must
 * change together.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.ScanInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table SCAN_INFO.
*/
public class ScanInfoDao extends AbstractDao<ScanInfo, Long> {

    /**
     * createTable and dropTable spell the table name out again as literals, so renaming the table
     * means changing all three places.
     */
    public static final String TABLENAME = "SCAN_INFO";

    /**
     * Properties of entity ScanInfo.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * The true flag marks N_ID as the primary key. It is the only Property flagged this way,
         * matching the single PRIMARY KEY column in createTable.
         */
        public final static Property NID = new Property(0, Long.class, "nID", true, "N_ID");
        /**
         * TYPE is one of four Integer properties, along with INSERT_STATUS, CHANNEL and N_SERIAL.
         * Each is stored as an SQLite INTEGER, bound with bindLong and read back with getInt.
         * Apart from N_ID and the REAL block, every other property is a String stored as TEXT.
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
        public final static Property Item_id = new Property(10, String.class, "item_id", false, "ITEM_ID");
        public final static Property Oper_id = new Property(11, String.class, "oper_id", false, "OPER_ID");
        public final static Property Oper_name = new Property(12, String.class, "oper_name", false, "OPER_NAME");
        public final static Property User_no = new Property(13, String.class, "user_no", false, "USER_NO");
        public final static Property User_name = new Property(14, String.class, "user_name", false, "USER_NAME");
        public final static Property Vips_no = new Property(15, String.class, "vips_no", false, "VIPS_NO");
        public final static Property Vips_name = new Property(16, String.class, "vips_name", false, "VIPS_NAME");
        public final static Property Barcode = new Property(17, String.class, "barcode", false, "BARCODE");
        public final static Property Goodsname = new Property(18, String.class, "goodsname", false, "GOODSNAME");
        public final static Property Supcust_no = new Property(19, String.class, "supcust_no", false, "SUPCUST_NO");
        public final static Property Supcust_name = new Property(20, String.class, "supcust_name", false, "SUPCUST_NAME");
        public final static Property Supcust_linkman = new Property(21, String.class, "supcust_linkman", false, "SUPCUST_LINKMAN");
        public final static Property Unit = new Property(22, String.class, "unit", false, "UNIT");
        /**
         * Ordinals 23 through 35 are all Double, stored as REAL, bound with bindDouble and read
         * with getDouble, so fractional quantities and prices keep their value through a round
         * trip.
         */
        public final static Property Qty = new Property(23, Double.class, "qty", false, "QTY");
        public final static Property Price = new Property(24, Double.class, "price", false, "PRICE");
        public final static Property Revenuemoney = new Property(25, Double.class, "revenuemoney", false, "REVENUEMONEY");
        public final static Property Unit_factor = new Property(26, Double.class, "unit_factor", false, "UNIT_FACTOR");
        public final static Property Qty2 = new Property(27, Double.class, "qty2", false, "QTY2");
        public final static Property Inprice = new Property(28, Double.class, "inprice", false, "INPRICE");
        public final static Property Outprice = new Property(29, Double.class, "outprice", false, "OUTPRICE");
        public final static Property Outprice2 = new Property(30, Double.class, "outprice2", false, "OUTPRICE2");
        public final static Property Vipprice = new Property(31, Double.class, "vipprice", false, "VIPPRICE");
        public final static Property New_inprice = new Property(32, Double.class, "new_inprice", false, "NEW_INPRICE");
        public final static Property New_outprice = new Property(33, Double.class, "new_outprice", false, "NEW_OUTPRICE");
        public final static Property New_outprice2 = new Property(34, Double.class, "new_outprice2", false, "NEW_OUTPRICE2");
        public final static Property New_vipprice = new Property(35, Double.class, "new_vipprice", false, "NEW_VIPPRICE");
        public final static Property InsertStatus = new Property(36, Integer.class, "insertStatus", false, "INSERT_STATUS");
        public final static Property Paytime = new Property(37, String.class, "paytime", false, "PAYTIME");
        public final static Property Optime = new Property(38, String.class, "optime", false, "OPTIME");
        public final static Property Machine = new Property(39, String.class, "machine", false, "MACHINE");
        public final static Property ProductDate = new Property(40, String.class, "productDate", false, "PRODUCT_DATE");
        public final static Property ExpireDate = new Property(41, String.class, "expireDate", false, "EXPIRE_DATE");
        public final static Property Size_no = new Property(42, String.class, "size_no", false, "SIZE_NO");
        public final static Property Color_no = new Property(43, String.class, "color_no", false, "COLOR_NO");
        public final static Property Batch_no = new Property(44, String.class, "batch_no", false, "BATCH_NO");
        public final static Property Channel = new Property(45, Integer.class, "channel", false, "CHANNEL");
        public final static Property NSerial = new Property(46, Integer.class, "nSerial", false, "N_SERIAL");
        public final static Property Result = new Property(47, String.class, "result", false, "RESULT");
        public final static Property Ptime = new Property(48, String.class, "ptime", false, "PTIME");
        public final static Property Otime = new Property(49, String.class, "otime", false, "OTIME");
        public final static Property Encrypt = new Property(50, String.class, "encrypt", false, "ENCRYPT");
        public final static Property Remark = new Property(51, String.class, "remark", false, "REMARK");
        public final static Property Remark2 = new Property(52, String.class, "remark2", false, "REMARK2");
        /**
         * ITEM_SUBID is the last column, ordinal 53. It binds to parameter 54 and is read from
         * cursor column offset + 53.
         */
        public final static Property Item_subid = new Property(53, String.class, "item_subid", false, "ITEM_SUBID");
    };

    /**
     * Set only by the two-argument constructor and read only by attachEntity. With the
     * one-argument constructor it stays null, and attached entities receive null.
     */
    private DaoSession daoSession;


    public ScanInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is both passed to the superclass and kept here, because attachEntity reads this
     * field rather than anything on the superclass.
     */
    public ScanInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is false the constraint is empty, and a plain CREATE TABLE fails if
        // SCAN_INFO already exists. When it is true, calling the method again on an existing table
        // does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on the INTEGER PRIMARY KEY makes SQLite assign N_ID whenever the inserted
        // value is NULL, without reusing ids of deleted rows. No other column carries a NOT NULL
        // constraint, which matches the null checks in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"SCAN_INFO\" (" + //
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
                "\"ITEM_ID\" TEXT," + // 10: item_id
                "\"OPER_ID\" TEXT," + // 11: oper_id
                "\"OPER_NAME\" TEXT," + // 12: oper_name
                "\"USER_NO\" TEXT," + // 13: user_no
                "\"USER_NAME\" TEXT," + // 14: user_name
                "\"VIPS_NO\" TEXT," + // 15: vips_no
                "\"VIPS_NAME\" TEXT," + // 16: vips_name
                "\"BARCODE\" TEXT," + // 17: barcode
                "\"GOODSNAME\" TEXT," + // 18: goodsname
                "\"SUPCUST_NO\" TEXT," + // 19: supcust_no
                "\"SUPCUST_NAME\" TEXT," + // 20: supcust_name
                "\"SUPCUST_LINKMAN\" TEXT," + // 21: supcust_linkman
                "\"UNIT\" TEXT," + // 22: unit
                "\"QTY\" REAL," + // 23: qty
                "\"PRICE\" REAL," + // 24: price
                "\"REVENUEMONEY\" REAL," + // 25: revenuemoney
                "\"UNIT_FACTOR\" REAL," + // 26: unit_factor
                "\"QTY2\" REAL," + // 27: qty2
                "\"INPRICE\" REAL," + // 28: inprice
                "\"OUTPRICE\" REAL," + // 29: outprice
                "\"OUTPRICE2\" REAL," + // 30: outprice2
                "\"VIPPRICE\" REAL," + // 31: vipprice
                "\"NEW_INPRICE\" REAL," + // 32: new_inprice
                "\"NEW_OUTPRICE\" REAL," + // 33: new_outprice
                "\"NEW_OUTPRICE2\" REAL," + // 34: new_outprice2
                "\"NEW_VIPPRICE\" REAL," + // 35: new_vipprice
                "\"INSERT_STATUS\" INTEGER," + // 36: insertStatus
                "\"PAYTIME\" TEXT," + // 37: paytime
                "\"OPTIME\" TEXT," + // 38: optime
                "\"MACHINE\" TEXT," + // 39: machine
                "\"PRODUCT_DATE\" TEXT," + // 40: productDate
                "\"EXPIRE_DATE\" TEXT," + // 41: expireDate
                "\"SIZE_NO\" TEXT," + // 42: size_no
                "\"COLOR_NO\" TEXT," + // 43: color_no
                "\"BATCH_NO\" TEXT," + // 44: batch_no
                "\"CHANNEL\" INTEGER," + // 45: channel
                "\"N_SERIAL\" INTEGER," + // 46: nSerial
                "\"RESULT\" TEXT," + // 47: result
                "\"PTIME\" TEXT," + // 48: ptime
                "\"OTIME\" TEXT," + // 49: otime
                "\"ENCRYPT\" TEXT," + // 50: encrypt
                "\"REMARK\" TEXT," + // 51: remark
                "\"REMARK2\" TEXT," + // 52: remark2
                "\"ITEM_SUBID\" TEXT);"); // 53: item_subid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true the statement is DROP TABLE IF EXISTS "SCAN_INFO" and succeeds
        // whether or not the table exists. With false, dropping a missing table makes execSQL
        // throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCAN_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ScanInfo entity) {
        // The statement can be reused for many entities. Clearing it first resets all 54
        // parameters to NULL, so every null field skipped below is written as SQL NULL and never
        // keeps the previous entity's value.
        stmt.clearBindings();
 
        // A new entity whose nID is null leaves parameter 1 NULL, so SQLite generates the key. A
        // non-null nID is written as the row's key unchanged.
        Long nID = entity.getNID();
        if (nID != null) {
            stmt.bindLong(1, nID);
        }
 
        // Integer fields are unboxed and widened to long for bindLong. getInt reads them back, so
        // any value written through this path fits in an int again.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        // String fields bind at ordinal plus one; pay_type, ordinal 2, goes to parameter 3. Only
        // null is skipped, so an empty string is stored as '' and stays distinct from NULL.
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
 
        String item_id = entity.getItem_id();
        if (item_id != null) {
            stmt.bindString(11, item_id);
        }
 
        String oper_id = entity.getOper_id();
        if (oper_id != null) {
            stmt.bindString(12, oper_id);
        }
 
        String oper_name = entity.getOper_name();
        if (oper_name != null) {
            stmt.bindString(13, oper_name);
        }
 
        String user_no = entity.getUser_no();
        if (user_no != null) {
            stmt.bindString(14, user_no);
        }
 
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(15, user_name);
        }
 
        String vips_no = entity.getVips_no();
        if (vips_no != null) {
            stmt.bindString(16, vips_no);
        }
 
        String vips_name = entity.getVips_name();
        if (vips_name != null) {
            stmt.bindString(17, vips_name);
        }
 
        String barcode = entity.getBarcode();
        if (barcode != null) {
            stmt.bindString(18, barcode);
        }
 
        String goodsname = entity.getGoodsname();
        if (goodsname != null) {
            stmt.bindString(19, goodsname);
        }
 
        String supcust_no = entity.getSupcust_no();
        if (supcust_no != null) {
            stmt.bindString(20, supcust_no);
        }
 
        String supcust_name = entity.getSupcust_name();
        if (supcust_name != null) {
            stmt.bindString(21, supcust_name);
        }
 
        String supcust_linkman = entity.getSupcust_linkman();
        if (supcust_linkman != null) {
            stmt.bindString(22, supcust_linkman);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(23, unit);
        }
 
        // qty has ordinal 23 and binds to parameter 24. It is unboxed to a primitive double for
        // bindDouble.
        Double qty = entity.getQty();
        if (qty != null) {
            stmt.bindDouble(24, qty);
        }
 
        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(25, price);
        }
 
        Double revenuemoney = entity.getRevenuemoney();
        if (revenuemoney != null) {
            stmt.bindDouble(26, revenuemoney);
        }
 
        Double unit_factor = entity.getUnit_factor();
        if (unit_factor != null) {
            stmt.bindDouble(27, unit_factor);
        }
 
        Double qty2 = entity.getQty2();
        if (qty2 != null) {
            stmt.bindDouble(28, qty2);
        }
 
        Double inprice = entity.getInprice();
        if (inprice != null) {
            stmt.bindDouble(29, inprice);
        }
 
        Double outprice = entity.getOutprice();
        if (outprice != null) {
            stmt.bindDouble(30, outprice);
        }
 
        Double outprice2 = entity.getOutprice2();
        if (outprice2 != null) {
            stmt.bindDouble(31, outprice2);
        }
 
        Double vipprice = entity.getVipprice();
        if (vipprice != null) {
            stmt.bindDouble(32, vipprice);
        }
 
        Double new_inprice = entity.getNew_inprice();
        if (new_inprice != null) {
            stmt.bindDouble(33, new_inprice);
        }
 
        Double new_outprice = entity.getNew_outprice();
        if (new_outprice != null) {
            stmt.bindDouble(34, new_outprice);
        }
 
        Double new_outprice2 = entity.getNew_outprice2();
        if (new_outprice2 != null) {
            stmt.bindDouble(35, new_outprice2);
        }
 
        Double new_vipprice = entity.getNew_vipprice();
        if (new_vipprice != null) {
            stmt.bindDouble(36, new_vipprice);
        }
 
        // insertStatus has ordinal 36 but binds to parameter 37. Moving any field in this sequence
        // without shifting the others would write values into the wrong columns.
        Integer insertStatus = entity.getInsertStatus();
        if (insertStatus != null) {
            stmt.bindLong(37, insertStatus);
        }
 
        String paytime = entity.getPaytime();
        if (paytime != null) {
            stmt.bindString(38, paytime);
        }
 
        String optime = entity.getOptime();
        if (optime != null) {
            stmt.bindString(39, optime);
        }
 
        String machine = entity.getMachine();
        if (machine != null) {
            stmt.bindString(40, machine);
        }
 
        String productDate = entity.getProductDate();
        if (productDate != null) {
            stmt.bindString(41, productDate);
        }
 
        String expireDate = entity.getExpireDate();
        if (expireDate != null) {
            stmt.bindString(42, expireDate);
        }
 
        String size_no = entity.getSize_no();
        if (size_no != null) {
            stmt.bindString(43, size_no);
        }
 
        String color_no = entity.getColor_no();
        if (color_no != null) {
            stmt.bindString(44, color_no);
        }
 
        String batch_no = entity.getBatch_no();
        if (batch_no != null) {
            stmt.bindString(45, batch_no);
        }
 
        // channel and nSerial bind to parameters 46 and 47 and are the last Integer fields. Every
        // field after them is a String.
        Integer channel = entity.getChannel();
        if (channel != null) {
            stmt.bindLong(46, channel);
        }
 
        Integer nSerial = entity.getNSerial();
        if (nSerial != null) {
            stmt.bindLong(47, nSerial);
        }
 
        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(48, result);
        }
 
        String ptime = entity.getPtime();
        if (ptime != null) {
            stmt.bindString(49, ptime);
        }
 
        String otime = entity.getOtime();
        if (otime != null) {
            stmt.bindString(50, otime);
        }
 
        String encrypt = entity.getEncrypt();
        if (encrypt != null) {
            stmt.bindString(51, encrypt);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(52, remark);
        }
 
        String remark2 = entity.getRemark2();
        if (remark2 != null) {
            stmt.bindString(53, remark2);
        }
 
        // Parameter 54 is the highest index and equals the number of columns declared in
        // createTable, one for each Properties ordinal from 0 to 53.
        String item_subid = entity.getItem_subid();
        if (item_subid != null) {
            stmt.bindString(54, item_subid);
        }
    }

    /**
     * Runs the superclass attach step first, then stores this DAO's session on the same entity
     * instance.
     */
    @Override
    protected void attachEntity(ScanInfo entity) {
        super.attachEntity(entity);
        // When the one-argument constructor was used, daoSession is null and the entity is given
        // null here.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // N_ID is the first column of this entity's slice, so the key is at offset + 0. The isNull
        // check returns null for a NULL key instead of whatever getLong yields for it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ScanInfo readEntity(Cursor cursor, int offset) {
        // The arguments go to the ScanInfo constructor by position, in column order, so their
        // order must match its parameter order. Each isNull check turns SQL NULL into Java null
        // rather than a typed default. Example: if a joined query puts 5 columns of another table
        // first, offset 5 reads N_ID from column 5 and ITEM_SUBID from column 58.
        ScanInfo entity = new ScanInfo( //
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
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // item_id
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // oper_id
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // oper_name
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // user_no
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // user_name
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // vips_no
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // vips_name
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // barcode
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // goodsname
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // supcust_no
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // supcust_name
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // supcust_linkman
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // unit
            cursor.isNull(offset + 23) ? null : cursor.getDouble(offset + 23), // qty
            cursor.isNull(offset + 24) ? null : cursor.getDouble(offset + 24), // price
            cursor.isNull(offset + 25) ? null : cursor.getDouble(offset + 25), // revenuemoney
            cursor.isNull(offset + 26) ? null : cursor.getDouble(offset + 26), // unit_factor
            cursor.isNull(offset + 27) ? null : cursor.getDouble(offset + 27), // qty2
            cursor.isNull(offset + 28) ? null : cursor.getDouble(offset + 28), // inprice
            cursor.isNull(offset + 29) ? null : cursor.getDouble(offset + 29), // outprice
            cursor.isNull(offset + 30) ? null : cursor.getDouble(offset + 30), // outprice2
            cursor.isNull(offset + 31) ? null : cursor.getDouble(offset + 31), // vipprice
            cursor.isNull(offset + 32) ? null : cursor.getDouble(offset + 32), // new_inprice
            cursor.isNull(offset + 33) ? null : cursor.getDouble(offset + 33), // new_outprice
            cursor.isNull(offset + 34) ? null : cursor.getDouble(offset + 34), // new_outprice2
            cursor.isNull(offset + 35) ? null : cursor.getDouble(offset + 35), // new_vipprice
            cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36), // insertStatus
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // paytime
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // optime
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // machine
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // productDate
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // expireDate
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // size_no
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // color_no
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // batch_no
            cursor.isNull(offset + 45) ? null : cursor.getInt(offset + 45), // channel
            cursor.isNull(offset + 46) ? null : cursor.getInt(offset + 46), // nSerial
            cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47), // result
            cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48), // ptime
            cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49), // otime
            cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50), // encrypt
            cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51), // remark
            cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52), // remark2
            cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53) // item_subid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ScanInfo entity, int offset) {
        // Refills an existing instance in place instead of allocating a new one. Every field is
        // overwritten, including nID, so the instance ends up holding exactly the row's values,
        // NULLs included.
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
        entity.setItem_id(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOper_id(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setOper_name(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUser_no(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUser_name(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setVips_no(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setVips_name(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setBarcode(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setGoodsname(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSupcust_no(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSupcust_name(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setSupcust_linkman(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setUnit(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        // From here through offset + 35 the REAL columns are read with getDouble, matching the
        // Double ordinals 23 to 35 in Properties.
        entity.setQty(cursor.isNull(offset + 23) ? null : cursor.getDouble(offset + 23));
        entity.setPrice(cursor.isNull(offset + 24) ? null : cursor.getDouble(offset + 24));
        entity.setRevenuemoney(cursor.isNull(offset + 25) ? null : cursor.getDouble(offset + 25));
        entity.setUnit_factor(cursor.isNull(offset + 26) ? null : cursor.getDouble(offset + 26));
        entity.setQty2(cursor.isNull(offset + 27) ? null : cursor.getDouble(offset + 27));
        entity.setInprice(cursor.isNull(offset + 28) ? null : cursor.getDouble(offset + 28));
        entity.setOutprice(cursor.isNull(offset + 29) ? null : cursor.getDouble(offset + 29));
        entity.setOutprice2(cursor.isNull(offset + 30) ? null : cursor.getDouble(offset + 30));
        entity.setVipprice(cursor.isNull(offset + 31) ? null : cursor.getDouble(offset + 31));
        entity.setNew_inprice(cursor.isNull(offset + 32) ? null : cursor.getDouble(offset + 32));
        entity.setNew_outprice(cursor.isNull(offset + 33) ? null : cursor.getDouble(offset + 33));
        entity.setNew_outprice2(cursor.isNull(offset + 34) ? null : cursor.getDouble(offset + 34));
        entity.setNew_vipprice(cursor.isNull(offset + 35) ? null : cursor.getDouble(offset + 35));
        // offset + 36 maps to insertStatus, matching ordinal 36 in Properties and parameter 37 in
        // bindValues.
        entity.setInsertStatus(cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36));
        entity.setPaytime(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setOptime(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setMachine(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setProductDate(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setExpireDate(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setSize_no(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setColor_no(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setBatch_no(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setChannel(cursor.isNull(offset + 45) ? null : cursor.getInt(offset + 45));
        entity.setNSerial(cursor.isNull(offset + 46) ? null : cursor.getInt(offset + 46));
        entity.setResult(cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47));
        entity.setPtime(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        entity.setOtime(cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49));
        entity.setEncrypt(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
        entity.setRemark(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        entity.setRemark2(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
        // The last read is at offset + 53, so the cursor must supply at least offset + 54 columns
        // for one ScanInfo row.
        entity.setItem_subid(cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ScanInfo entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the rowid is the N_ID value, whether SQLite generated
        // it or bindValues supplied it. Storing it lets the caller read the new key from the
        // entity straight after insert.
        entity.setNID(rowId);
        // The same id is returned as a Long, so the base class receives the key without reading it
        // back from the entity.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ScanInfo entity) {
        // A null entity yields null instead of throwing. An entity not yet inserted, whose nID is
        // still null, also yields null.
        if(entity != null) {
            return entity.getNID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Unlike OtherDao, this table has a real key available from getKey to identify the row
        // each update targets.
        return true;
    }
    
}
