/*
 * Maps Goods entities to rows of the GOODS SQLite table through greenDAO's AbstractDao, with a
 * Long primary key in column ID. The Properties ordinals, the column order in createTable, the
 * 1-based bind indexes in bindValues and the cursor offsets in both readEntity methods all follow
 * one sequence of 34 columns, so a column added or moved must change in all four places together.
 * Text columns and the id are nullable, and they are bound or read only when present. The price,
 * rate, factor, type and period columns are NOT NULL, and they are always bound and read as plain
 * numbers. After an insert, updateKeyAfterInsert writes the new row id back into the entity, and
 * attachEntity hands it the session kept from the second constructor.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.Goods;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table GOODS.
*/
public class GoodsDao extends AbstractDao<Goods, Long> {

    /**
     * Table name the DAO works on; it matches the quoted name in createTable and dropTable, which
     * spell it out instead of using this constant.
     */
    public static final String TABLENAME = "GOODS";

    /**
     * Properties of entity Goods.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key (the true flag), and each ordinal n here is read at cursor offset+n
         * and bound at statement index n+1; for example Barcode, ordinal 3, is bound at index 4
         * and read from offset+3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Item_id = new Property(1, String.class, "item_id", false, "ITEM_ID");
        public final static Property Item_subid = new Property(2, String.class, "item_subid", false, "ITEM_SUBID");
        public final static Property Barcode = new Property(3, String.class, "barcode", false, "BARCODE");
        public final static Property Goodsname = new Property(4, String.class, "goodsname", false, "GOODSNAME");
        public final static Property GoodsPY = new Property(5, String.class, "goodsPY", false, "GOODS_PY");
        public final static Property Unit = new Property(6, String.class, "unit", false, "UNIT");
        public final static Property Product_area = new Property(7, String.class, "product_area", false, "PRODUCT_AREA");
        public final static Property Spec = new Property(8, String.class, "spec", false, "SPEC");
        public final static Property Supcust_no = new Property(9, String.class, "supcust_no", false, "SUPCUST_NO");
        public final static Property Supcust_name = new Property(10, String.class, "supcust_name", false, "SUPCUST_NAME");
        public final static Property Item_brand_no = new Property(11, String.class, "item_brand_no", false, "ITEM_BRAND_NO");
        public final static Property Item_brand_name = new Property(12, String.class, "item_brand_name", false, "ITEM_BRAND_NAME");
        public final static Property Item_clsname = new Property(13, String.class, "item_clsname", false, "ITEM_CLSNAME");
        /**
         * Unit_factor through Period (ordinals 14 to 27) map to NOT NULL columns, so bindValues
         * binds them without a null check and readEntity reads them without isNull.
         */
        public final static Property Unit_factor = new Property(14, Double.class, "unit_factor", false, "UNIT_FACTOR");
        public final static Property Inprice = new Property(15, Double.class, "inprice", false, "INPRICE");
        public final static Property Outprice = new Property(16, Double.class, "outprice", false, "OUTPRICE");
        public final static Property Outprice2 = new Property(17, Double.class, "outprice2", false, "OUTPRICE2");
        public final static Property Pfprice2 = new Property(18, Double.class, "pfprice2", false, "PFPRICE2");
        public final static Property Pfprice3 = new Property(19, Double.class, "pfprice3", false, "PFPRICE3");
        public final static Property Pfprice4 = new Property(20, Double.class, "pfprice4", false, "PFPRICE4");
        public final static Property Pfprice5 = new Property(21, Double.class, "pfprice5", false, "PFPRICE5");
        public final static Property Pfprice6 = new Property(22, Double.class, "pfprice6", false, "PFPRICE6");
        public final static Property Vipprice = new Property(23, Double.class, "vipprice", false, "VIPPRICE");
        public final static Property In_rate = new Property(24, Double.class, "in_rate", false, "IN_RATE");
        public final static Property Sale_rate = new Property(25, Double.class, "sale_rate", false, "SALE_RATE");
        public final static Property Type = new Property(26, Integer.class, "type", false, "TYPE");
        public final static Property Period = new Property(27, Integer.class, "period", false, "PERIOD");
        public final static Property Org_code = new Property(28, String.class, "org_code", false, "ORG_CODE");
        public final static Property Branch_no = new Property(29, String.class, "branch_no", false, "BRANCH_NO");
        public final static Property Size_no = new Property(30, String.class, "size_no", false, "SIZE_NO");
        public final static Property Color_no = new Property(31, String.class, "color_no", false, "COLOR_NO");
        public final static Property Item_clsno = new Property(32, String.class, "item_clsno", false, "ITEM_CLSNO");
        public final static Property Remark = new Property(33, String.class, "remark", false, "REMARK");
    };

    /**
     * Session given by the two-argument constructor; it stays null when the one-argument
     * constructor is used, and attachEntity passes it on to each attached entity.
     */
    private DaoSession daoSession;


    /**
     * Builds the DAO without a session, so daoSession remains null and attachEntity hands entities
     * a null session.
     */
    public GoodsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to AbstractDao and also keeps it here for attachEntity.
     */
    public GoodsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the clause apart from the table name: with ifNotExists true the
        // statement begins CREATE TABLE IF NOT EXISTS "GOODS", with false it begins CREATE TABLE
        // "GOODS" and fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the positions that bindValues and readEntity use; ID is INTEGER
        // PRIMARY KEY AUTOINCREMENT, so SQLite assigns it when an insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"GOODS\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ITEM_ID\" TEXT," + // 1: item_id
                "\"ITEM_SUBID\" TEXT," + // 2: item_subid
                "\"BARCODE\" TEXT," + // 3: barcode
                "\"GOODSNAME\" TEXT," + // 4: goodsname
                "\"GOODS_PY\" TEXT," + // 5: goodsPY
                "\"UNIT\" TEXT," + // 6: unit
                "\"PRODUCT_AREA\" TEXT," + // 7: product_area
                "\"SPEC\" TEXT," + // 8: spec
                "\"SUPCUST_NO\" TEXT," + // 9: supcust_no
                "\"SUPCUST_NAME\" TEXT," + // 10: supcust_name
                "\"ITEM_BRAND_NO\" TEXT," + // 11: item_brand_no
                "\"ITEM_BRAND_NAME\" TEXT," + // 12: item_brand_name
                "\"ITEM_CLSNAME\" TEXT," + // 13: item_clsname
                "\"UNIT_FACTOR\" REAL NOT NULL," + // 14: unit_factor
                "\"INPRICE\" REAL NOT NULL," + // 15: inprice
                "\"OUTPRICE\" REAL NOT NULL," + // 16: outprice
                "\"OUTPRICE2\" REAL NOT NULL," + // 17: outprice2
                "\"PFPRICE2\" REAL NOT NULL," + // 18: pfprice2
                "\"PFPRICE3\" REAL NOT NULL," + // 19: pfprice3
                "\"PFPRICE4\" REAL NOT NULL," + // 20: pfprice4
                "\"PFPRICE5\" REAL NOT NULL," + // 21: pfprice5
                "\"PFPRICE6\" REAL NOT NULL," + // 22: pfprice6
                "\"VIPPRICE\" REAL NOT NULL," + // 23: vipprice
                "\"IN_RATE\" REAL NOT NULL," + // 24: in_rate
                "\"SALE_RATE\" REAL NOT NULL," + // 25: sale_rate
                "\"TYPE\" INTEGER NOT NULL," + // 26: type
                "\"PERIOD\" INTEGER NOT NULL," + // 27: period
                "\"ORG_CODE\" TEXT," + // 28: org_code
                "\"BRANCH_NO\" TEXT," + // 29: branch_no
                "\"SIZE_NO\" TEXT," + // 30: size_no
                "\"COLOR_NO\" TEXT," + // 31: color_no
                "\"ITEM_CLSNO\" TEXT," + // 32: item_clsno
                "\"REMARK\" TEXT);"); // 33: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when GOODS is missing; with true the drop is
        // skipped quietly.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GOODS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Goods entity) {
        // The compiled statement is reused for many entities, so old bindings are cleared first;
        // any field skipped below because it is null then stays NULL instead of carrying the
        // previous entity's value.
        stmt.clearBindings();
 
        // A null id is left unbound, which inserts NULL into the AUTOINCREMENT key so SQLite picks
        // the row id, later stored in the entity by updateKeyAfterInsert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each nullable text field is bound at its property ordinal plus one; item_id has ordinal
        // 1 and goes to index 2.
        String item_id = entity.getItem_id();
        if (item_id != null) {
            stmt.bindString(2, item_id);
        }
 
        String item_subid = entity.getItem_subid();
        if (item_subid != null) {
            stmt.bindString(3, item_subid);
        }
 
        String barcode = entity.getBarcode();
        if (barcode != null) {
            stmt.bindString(4, barcode);
        }
 
        String goodsname = entity.getGoodsname();
        if (goodsname != null) {
            stmt.bindString(5, goodsname);
        }
 
        String goodsPY = entity.getGoodsPY();
        if (goodsPY != null) {
            stmt.bindString(6, goodsPY);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(7, unit);
        }
 
        String product_area = entity.getProduct_area();
        if (product_area != null) {
            stmt.bindString(8, product_area);
        }
 
        String spec = entity.getSpec();
        if (spec != null) {
            stmt.bindString(9, spec);
        }
 
        String supcust_no = entity.getSupcust_no();
        if (supcust_no != null) {
            stmt.bindString(10, supcust_no);
        }
 
        String supcust_name = entity.getSupcust_name();
        if (supcust_name != null) {
            stmt.bindString(11, supcust_name);
        }
 
        String item_brand_no = entity.getItem_brand_no();
        if (item_brand_no != null) {
            stmt.bindString(12, item_brand_no);
        }
 
        String item_brand_name = entity.getItem_brand_name();
        if (item_brand_name != null) {
            stmt.bindString(13, item_brand_name);
        }
 
        String item_clsname = entity.getItem_clsname();
        if (item_clsname != null) {
            stmt.bindString(14, item_clsname);
        }
 
        // The numeric fields at indexes 15 to 26 are bound without null checks because their
        // columns are NOT NULL; unit_factor, ordinal 14, lands at index 15.
        stmt.bindDouble(15, entity.getUnit_factor());
 
        stmt.bindDouble(16, entity.getInprice());
 
        stmt.bindDouble(17, entity.getOutprice());
 
        stmt.bindDouble(18, entity.getOutprice2());
 
        stmt.bindDouble(19, entity.getPfprice2());
 
        stmt.bindDouble(20, entity.getPfprice3());
 
        stmt.bindDouble(21, entity.getPfprice4());
 
        stmt.bindDouble(22, entity.getPfprice5());
 
        stmt.bindDouble(23, entity.getPfprice6());
 
        stmt.bindDouble(24, entity.getVipprice());
 
        stmt.bindDouble(25, entity.getIn_rate());
 
        stmt.bindDouble(26, entity.getSale_rate());
 
        // type and period go through bindLong, matching their INTEGER NOT NULL columns at indexes
        // 27 and 28.
        stmt.bindLong(27, entity.getType());
 
        stmt.bindLong(28, entity.getPeriod());
 
        // From here the text columns are nullable again; remark, the last ordinal 33, ends at
        // index 34, the highest index bound.
        String org_code = entity.getOrg_code();
        if (org_code != null) {
            stmt.bindString(29, org_code);
        }
 
        String branch_no = entity.getBranch_no();
        if (branch_no != null) {
            stmt.bindString(30, branch_no);
        }
 
        String size_no = entity.getSize_no();
        if (size_no != null) {
            stmt.bindString(31, size_no);
        }
 
        String color_no = entity.getColor_no();
        if (color_no != null) {
            stmt.bindString(32, color_no);
        }
 
        String item_clsno = entity.getItem_clsno();
        if (item_clsno != null) {
            stmt.bindString(33, item_clsno);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(34, remark);
        }
    }

    /**
     * Runs the base attach step, then stores this DAO's session in the entity through
     * __setDaoSession; the session is null if the one-argument constructor built the DAO.
     */
    @Override
    protected void attachEntity(Goods entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset+0; offset lets the caller place these columns
        // anywhere in a wider row, and a NULL key gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Goods readEntity(Cursor cursor, int offset) {
        // Builds a new Goods from the 34 columns starting at offset, passing them to the
        // constructor in ordinal order; nullable columns become null when NULL, while the NOT NULL
        // numeric ones at offset+14 to offset+27 are read directly. With offset 10, for instance,
        // barcode comes from column 13.
        Goods entity = new Goods( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // item_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // item_subid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // barcode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // goodsname
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // goodsPY
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // unit
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // product_area
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // spec
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // supcust_no
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // supcust_name
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // item_brand_no
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // item_brand_name
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // item_clsname
            cursor.getDouble(offset + 14), // unit_factor
            cursor.getDouble(offset + 15), // inprice
            cursor.getDouble(offset + 16), // outprice
            cursor.getDouble(offset + 17), // outprice2
            cursor.getDouble(offset + 18), // pfprice2
            cursor.getDouble(offset + 19), // pfprice3
            cursor.getDouble(offset + 20), // pfprice4
            cursor.getDouble(offset + 21), // pfprice5
            cursor.getDouble(offset + 22), // pfprice6
            cursor.getDouble(offset + 23), // vipprice
            cursor.getDouble(offset + 24), // in_rate
            cursor.getDouble(offset + 25), // sale_rate
            cursor.getInt(offset + 26), // type
            cursor.getInt(offset + 27), // period
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // org_code
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // branch_no
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // size_no
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // color_no
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // item_clsno
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33) // remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Goods entity, int offset) {
        // Overwrites every field of an existing entity from the row at the given offset, using the
        // same positions as the constructor form, so an entity can be refreshed in place instead
        // of replaced.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItem_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setItem_subid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBarcode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGoodsname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGoodsPY(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUnit(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setProduct_area(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSpec(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSupcust_no(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSupcust_name(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setItem_brand_no(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setItem_brand_name(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setItem_clsname(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // These numeric setters read offset+14 to offset+25 without null checks, as their columns
        // are NOT NULL.
        entity.setUnit_factor(cursor.getDouble(offset + 14));
        entity.setInprice(cursor.getDouble(offset + 15));
        entity.setOutprice(cursor.getDouble(offset + 16));
        entity.setOutprice2(cursor.getDouble(offset + 17));
        entity.setPfprice2(cursor.getDouble(offset + 18));
        entity.setPfprice3(cursor.getDouble(offset + 19));
        entity.setPfprice4(cursor.getDouble(offset + 20));
        entity.setPfprice5(cursor.getDouble(offset + 21));
        entity.setPfprice6(cursor.getDouble(offset + 22));
        entity.setVipprice(cursor.getDouble(offset + 23));
        entity.setIn_rate(cursor.getDouble(offset + 24));
        entity.setSale_rate(cursor.getDouble(offset + 25));
        // type and period are read with getInt, matching the int values bound through bindLong.
        entity.setType(cursor.getInt(offset + 26));
        entity.setPeriod(cursor.getInt(offset + 27));
        entity.setOrg_code(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setBranch_no(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setSize_no(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setColor_no(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setItem_clsno(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setRemark(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Goods entity, long rowId) {
        // Called with the row id SQLite returned for the insert; since ID is the INTEGER PRIMARY
        // KEY, the row id is the key, so it is stored in the entity and also returned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Goods entity) {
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
        // Reports to AbstractDao that Goods entities can be updated.
        return true;
    }
    
}
