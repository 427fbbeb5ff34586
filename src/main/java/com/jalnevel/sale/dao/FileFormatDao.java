/*
 * Maps FileFormat objects to rows of the FILE_FORMAT SQLite table through greenDAO's AbstractDao,
 * keyed by a Long id. Writes go through bindValues, which binds each non-null field to an insert
 * or update statement. Reads go through readKey and the two readEntity methods, which take the
 * same columns back out of a Cursor. One column order ties all of these together: the Properties
 * ordinals, the CREATE TABLE statement, the bind indices and the cursor offsets. addExportData and
 * addImportData build the 25 default format rows from a fixed field table, merging in part of any
 * row already stored under the same id.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.FileFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table FILE_FORMAT.
*/
public class FileFormatDao extends AbstractDao<FileFormat, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable; a rename has to touch all
     * three.
     */
    public static final String TABLENAME = "FILE_FORMAT";

    /**
     * Properties of entity FileFormat.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position in createTable and its cursor offset in
         * readEntity, and its statement bind index is the ordinal plus one. Id is the only
         * property flagged true, which marks it as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Ctype = new Property(1, String.class, "ctype", false, "CTYPE");
        public final static Property Nseqno = new Property(2, Integer.class, "nseqno", false, "NSEQNO");
        public final static Property CfieldName = new Property(3, String.class, "cfieldName", false, "CFIELD_NAME");
        public final static Property CdisplayName = new Property(4, String.class, "cdisplayName", false, "CDISPLAY_NAME");
        public final static Property Bdisplayflag = new Property(5, String.class, "bdisplayflag", false, "BDISPLAYFLAG");
        public final static Property BDataFlag = new Property(6, String.class, "bDataFlag", false, "B_DATA_FLAG");
        public final static Property Ctitle = new Property(7, String.class, "ctitle", false, "CTITLE");
        public final static Property Bimportflag = new Property(8, String.class, "bimportflag", false, "BIMPORTFLAG");
        public final static Property Nimportno = new Property(9, Integer.class, "nimportno", false, "NIMPORTNO");
        public final static Property NimportLen = new Property(10, Integer.class, "nimportLen", false, "NIMPORT_LEN");
        public final static Property Bexportflag = new Property(11, String.class, "bexportflag", false, "BEXPORTFLAG");
        public final static Property Nexportno = new Property(12, Integer.class, "nexportno", false, "NEXPORTNO");
        public final static Property NexportLen = new Property(13, Integer.class, "nexportLen", false, "NEXPORT_LEN");
        public final static Property BisNumber = new Property(14, String.class, "bisNumber", false, "BIS_NUMBER");
        public final static Property CCustField = new Property(15, String.class, "cCustField", false, "C_CUST_FIELD");
        public final static Property CFormatStr = new Property(16, String.class, "cFormatStr", false, "C_FORMAT_STR");
        public final static Property COperator = new Property(17, String.class, "cOperator", false, "C_OPERATOR");
        public final static Property Creduced = new Property(18, String.class, "creduced", false, "CREDUCED");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then hands that null
     * to each entity.
     */
    private DaoSession daoSession;


    public FileFormatDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so attachEntity can give it to every entity this DAO loads or stores.
     */
    public FileFormatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, calling this on a database that already has the table does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order 0 to 18. Putting a new column anywhere but the end
        // shifts every bind index and cursor offset below it.
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_FORMAT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CTYPE\" TEXT," + // 1: ctype
                "\"NSEQNO\" INTEGER," + // 2: nseqno
                "\"CFIELD_NAME\" TEXT," + // 3: cfieldName
                "\"CDISPLAY_NAME\" TEXT," + // 4: cdisplayName
                "\"BDISPLAYFLAG\" TEXT," + // 5: bdisplayflag
                "\"B_DATA_FLAG\" TEXT," + // 6: bDataFlag
                "\"CTITLE\" TEXT," + // 7: ctitle
                "\"BIMPORTFLAG\" TEXT," + // 8: bimportflag
                "\"NIMPORTNO\" INTEGER," + // 9: nimportno
                "\"NIMPORT_LEN\" INTEGER," + // 10: nimportLen
                "\"BEXPORTFLAG\" TEXT," + // 11: bexportflag
                "\"NEXPORTNO\" INTEGER," + // 12: nexportno
                "\"NEXPORT_LEN\" INTEGER," + // 13: nexportLen
                "\"BIS_NUMBER\" TEXT," + // 14: bisNumber
                "\"C_CUST_FIELD\" TEXT," + // 15: cCustField
                "\"C_FORMAT_STR\" TEXT," + // 16: cFormatStr
                "\"C_OPERATOR\" TEXT," + // 17: cOperator
                "\"CREDUCED\" TEXT);"); // 18: creduced
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite reports an error if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_FORMAT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FileFormat entity) {
        // The statement is reused across entities. Without this clear, a field that is null now
        // would keep the value bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();
 
        // A null id is left unbound and stored as NULL, so the INTEGER PRIMARY KEY AUTOINCREMENT
        // column takes a new rowid. updateKeyAfterInsert then copies that rowid back into the
        // entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ctype = entity.getCtype();
        if (ctype != null) {
            stmt.bindString(2, ctype);
        }
 
        Integer nseqno = entity.getNseqno();
        if (nseqno != null) {
            // The Integer is widened to long because SQLiteStatement has only bindLong for whole
            // numbers. Column 3 is NSEQNO, declared INTEGER.
            stmt.bindLong(3, nseqno);
        }
 
        String cfieldName = entity.getCfieldName();
        if (cfieldName != null) {
            stmt.bindString(4, cfieldName);
        }
 
        String cdisplayName = entity.getCdisplayName();
        if (cdisplayName != null) {
            stmt.bindString(5, cdisplayName);
        }
 
        String bdisplayflag = entity.getBdisplayflag();
        if (bdisplayflag != null) {
            stmt.bindString(6, bdisplayflag);
        }
 
        String bDataFlag = entity.getBDataFlag();
        if (bDataFlag != null) {
            stmt.bindString(7, bDataFlag);
        }
 
        String ctitle = entity.getCtitle();
        if (ctitle != null) {
            stmt.bindString(8, ctitle);
        }
 
        String bimportflag = entity.getBimportflag();
        if (bimportflag != null) {
            stmt.bindString(9, bimportflag);
        }
 
        Integer nimportno = entity.getNimportno();
        if (nimportno != null) {
            stmt.bindLong(10, nimportno);
        }
 
        Integer nimportLen = entity.getNimportLen();
        if (nimportLen != null) {
            stmt.bindLong(11, nimportLen);
        }
 
        String bexportflag = entity.getBexportflag();
        if (bexportflag != null) {
            stmt.bindString(12, bexportflag);
        }
 
        Integer nexportno = entity.getNexportno();
        if (nexportno != null) {
            stmt.bindLong(13, nexportno);
        }
 
        Integer nexportLen = entity.getNexportLen();
        if (nexportLen != null) {
            stmt.bindLong(14, nexportLen);
        }
 
        String bisNumber = entity.getBisNumber();
        if (bisNumber != null) {
            stmt.bindString(15, bisNumber);
        }
 
        String cCustField = entity.getCCustField();
        if (cCustField != null) {
            stmt.bindString(16, cCustField);
        }
 
        String cFormatStr = entity.getCFormatStr();
        if (cFormatStr != null) {
            stmt.bindString(17, cFormatStr);
        }
 
        String cOperator = entity.getCOperator();
        if (cOperator != null) {
            stmt.bindString(18, cOperator);
        }
 
        String creduced = entity.getCreduced();
        if (creduced != null) {
            // Index 19 is ordinal 18 plus one, the last column CREDUCED.
            stmt.bindString(19, creduced);
        }
    }

    @Override
    protected void attachEntity(FileFormat entity) {
        // Runs the base class's attach step first, then gives the entity this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this table's columns, counted from offset, so a cursor whose row
        // holds other columns first can still be read. A NULL id gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FileFormat readEntity(Cursor cursor, int offset) {
        // Arguments are passed in column order, which must match the FileFormat constructor's
        // parameter order. Each isNull check keeps SQL NULL as Java null rather than 0 or an empty
        // string.
        FileFormat entity = new FileFormat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ctype
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // nseqno
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cfieldName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cdisplayName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bdisplayflag
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bDataFlag
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ctitle
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // bimportflag
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // nimportno
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // nimportLen
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // bexportflag
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // nexportno
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // nexportLen
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // bisNumber
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // cCustField
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // cFormatStr
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // cOperator
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // creduced
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FileFormat entity, int offset) {
        // Refills an existing object in place with the same column-to-field mapping as the
        // constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCtype(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNseqno(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCfieldName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCdisplayName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBdisplayflag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBDataFlag(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCtitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBimportflag(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNimportno(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setNimportLen(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setBexportflag(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setNexportno(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setNexportLen(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setBisNumber(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCCustField(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCFormatStr(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCOperator(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCreduced(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FileFormat entity, long rowId) {
        // rowId is the value SQLite assigned on insert; writing it into the entity lets later
        // updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FileFormat entity) {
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
    

    /** The goods fields of an import or export file (ExportTemporary, Temporary): name, title, length. */
    private static final String[][] FIELDS = {
            {"item_id", "货号", "20"}, {"item_subid", "子货号", "20"}, {"barcode", "条码", "20"},
            {"goodsname", "品名", "40"}, {"goodsPY", "拼音简写", "20"}, {"unit", "单位", "10"},
            {"product_area", "产地", "20"}, {"spec", "规格", "20"}, {"supcust_no", "供应商编号", "20"},
            {"supcust_name", "供应商名称", "40"}, {"item_brand_no", "品牌编号", "20"},
            {"item_brand_name", "品牌", "20"}, {"item_clsname", "品类", "20"},
            {"unit_factor", "换算系数", "12"}, {"count", "数量", "12"}, {"price", "单价", "12"},
            {"inprice", "进价", "12"}, {"outprice", "零售价", "12"}, {"outprice2", "会员价", "12"},
            {"vipprice", "VIP价", "12"}, {"in_rate", "进项税率", "12"}, {"sale_rate", "销项税率", "12"},
            {"type", "类型", "12"}, {"period", "保质期", "12"}, {"remark", "备注", "40"}};

    /** Fields a new format takes into the file. */
    private static final List<String> DEFAULT_FIELDS = Arrays.asList("barcode", "goodsname", "spec", "unit", "count", "price");

    /**
     * The format rows as first set up (ids 1 to 25, type EXPORT), for the first run and for resetting
     * the export settings. Rows already stored keep their import settings.
     */
    public List<FileFormat> addExportData() {
        // Passing true keeps each stored row's import columns and resets everything else to the
        // defaults.
        return addDefaultData(true);
    }

    /** As addExportData, for resetting the import settings: stored rows keep their export settings. */
    public List<FileFormat> addImportData() {
        // Passing false keeps each stored row's export columns and resets everything else to the
        // defaults.
        return addDefaultData(false);
    }

    /**
     * Builds one row per FIELDS entry, in FIELDS order, with id, sequence, import number and
     * export number all equal to the position plus one. It only reads the database through load
     * and returns the list without writing it.
     */
    private List<FileFormat> addDefaultData(boolean export) {
        List<FileFormat> list = new ArrayList<FileFormat>();
        for (int i = 0; i < FIELDS.length; i++) {
            // Import and export are switched on only for the names in DEFAULT_FIELDS. For example,
            // barcode at i = 2 gets id 3 and flag "Y", while item_id at i = 0 gets id 1 and flag
            // "N".
            String flag = DEFAULT_FIELDS.contains(FIELDS[i][0]) ? "Y" : "N";
            // Every length in FIELDS is a digit string (10, 12, 20 or 40), so the parse cannot
            // fail on the current table.
            Integer len = Integer.valueOf(FIELDS[i][2]);
            // Length 12 marks a numeric field. count, price, type and period are all 12 and get
            // "Y"; barcode at 20 gets "N".
            String number = len == 12 ? "Y" : "N";
            // Arguments follow column order: id, type "EXPORT", sequence, field name, display name
            // (the title), display and data flags "Y", title again, then import flag, number and
            // length, export flag, number and length, the numeric marker, and four empty strings
            // for the last four columns.
            FileFormat row = new FileFormat((long) (i + 1), "EXPORT", i + 1, FIELDS[i][0], FIELDS[i][1], "Y", "Y",
                    FIELDS[i][1], flag, i + 1, len, flag, i + 1, len, number, "", "", "", "");
            // Reads the row stored under the same id, or null if none exists. On a first run
            // nothing is stored, so every row keeps all its defaults.
            FileFormat stored = load(row.getId());
            // An export reset carries over the stored import flag, number and length, so only the
            // export side returns to the defaults.
            if (stored != null && export) {
                row.setBimportflag(stored.getBimportflag());
                row.setNimportno(stored.getNimportno());
                row.setNimportLen(stored.getNimportLen());
            } else if (stored != null) {
                // An import reset carries over the stored export flag, number and length, so only
                // the import side returns to the defaults.
                row.setBexportflag(stored.getBexportflag());
                row.setNexportno(stored.getNexportno());
                row.setNexportLen(stored.getNexportLen());
            }
            list.add(row);
        }
        return list;
    }
    
}
