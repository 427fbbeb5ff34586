/*
 * Maps ExportTemporary objects to the EXPORT_TEMPORARY table for greenDAO's AbstractDao, with an
 * auto-incrementing Long id as primary key. bindValues writes the twenty-six fields into a
 * prepared statement, readEntity builds or refills an entity from a cursor row, and
 * updateKeyAfterInsert stores the new row ID back on the entity. Unlike the plain DAOs, it keeps
 * the DaoSession it was built with and hands it to each entity in attachEntity. The Properties
 * ordinals, the CREATE TABLE column order, the 1-based bind indexes and the cursor offsets follow
 * one order, so a column change must touch all four.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.ExportTemporary;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table EXPORT_TEMPORARY.
*/
public class ExportTemporaryDao extends AbstractDao<ExportTemporary, Long> {

    /**
     * Must match the name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "EXPORT_TEMPORARY";

    /**
     * Properties of entity ExportTemporary.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * Primary key; it maps to the INTEGER PRIMARY KEY column, so its value is the SQLite row
         * ID.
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
        /**
         * Brand number and name are copied in as plain text columns; nothing in this class joins
         * or checks them against the BRAND table.
         */
        public final static Property Item_brand_no = new Property(11, String.class, "item_brand_no", false, "ITEM_BRAND_NO");
        public final static Property Item_brand_name = new Property(12, String.class, "item_brand_name", false, "ITEM_BRAND_NAME");
        public final static Property Item_clsname = new Property(13, String.class, "item_clsname", false, "ITEM_CLSNAME");
        /**
         * Ordinals 14 to 22 are Double properties stored as REAL columns and bound with bindDouble
         * at index ordinal plus one, for example Unit_factor binds at 15.
         */
        public final static Property Unit_factor = new Property(14, Double.class, "unit_factor", false, "UNIT_FACTOR");
        public final static Property Count = new Property(15, Double.class, "count", false, "COUNT");
        public final static Property Price = new Property(16, Double.class, "price", false, "PRICE");
        public final static Property Inprice = new Property(17, Double.class, "inprice", false, "INPRICE");
        public final static Property Outprice = new Property(18, Double.class, "outprice", false, "OUTPRICE");
        public final static Property Outprice2 = new Property(19, Double.class, "outprice2", false, "OUTPRICE2");
        public final static Property Vipprice = new Property(20, Double.class, "vipprice", false, "VIPPRICE");
        public final static Property In_rate = new Property(21, Double.class, "in_rate", false, "IN_RATE");
        public final static Property Sale_rate = new Property(22, Double.class, "sale_rate", false, "SALE_RATE");
        /**
         * Type and Period are Integer properties stored in INTEGER columns.
         */
        public final static Property Type = new Property(23, Integer.class, "type", false, "TYPE");
        public final static Property Period = new Property(24, Integer.class, "period", false, "PERIOD");
        public final static Property Remark = new Property(25, String.class, "remark", false, "REMARK");
    };

    /**
     * Set only by the two-argument constructor; after the one-argument constructor it stays null,
     * and that null is what attachEntity passes to entities.
     */
    private DaoSession daoSession;


    public ExportTemporaryDao(DaoConfig config) {
        super(config);
    }
    
    public ExportTemporaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept so attachEntity can give each loaded or inserted entity a reference to the session.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EXPORT_TEMPORARY\" (" + //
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
                "\"UNIT_FACTOR\" REAL," + // 14: unit_factor
                "\"COUNT\" REAL," + // 15: count
                "\"PRICE\" REAL," + // 16: price
                "\"INPRICE\" REAL," + // 17: inprice
                "\"OUTPRICE\" REAL," + // 18: outprice
                "\"OUTPRICE2\" REAL," + // 19: outprice2
                "\"VIPPRICE\" REAL," + // 20: vipprice
                "\"IN_RATE\" REAL," + // 21: in_rate
                "\"SALE_RATE\" REAL," + // 22: sale_rate
                "\"TYPE\" INTEGER," + // 23: type
                "\"PERIOD\" INTEGER," + // 24: period
                "\"REMARK\" TEXT);"); // 25: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXPORT_TEMPORARY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ExportTemporary entity) {
        // Clears any bindings left from a previous entity, so each null field skipped below is
        // written as NULL rather than a stale value.
        stmt.clearBindings();
 
        // A null id leaves the key column NULL, so SQLite picks the next row ID on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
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
 
        // Bound at index 6, one past the goodsPY ordinal of 5, as every field in this method is.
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
 
        // Double fields bind as floating point; a null Double is skipped and stays NULL, not 0.0.
        Double unit_factor = entity.getUnit_factor();
        if (unit_factor != null) {
            stmt.bindDouble(15, unit_factor);
        }
 
        Double count = entity.getCount();
        if (count != null) {
            stmt.bindDouble(16, count);
        }
 
        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(17, price);
        }
 
        Double inprice = entity.getInprice();
        if (inprice != null) {
            stmt.bindDouble(18, inprice);
        }
 
        Double outprice = entity.getOutprice();
        if (outprice != null) {
            stmt.bindDouble(19, outprice);
        }
 
        Double outprice2 = entity.getOutprice2();
        if (outprice2 != null) {
            stmt.bindDouble(20, outprice2);
        }
 
        Double vipprice = entity.getVipprice();
        if (vipprice != null) {
            stmt.bindDouble(21, vipprice);
        }
 
        Double in_rate = entity.getIn_rate();
        if (in_rate != null) {
            stmt.bindDouble(22, in_rate);
        }
 
        Double sale_rate = entity.getSale_rate();
        if (sale_rate != null) {
            stmt.bindDouble(23, sale_rate);
        }
 
        // The Integer unboxes and widens to long, for example type 2 binds as 2L.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(24, type);
        }
 
        Integer period = entity.getPeriod();
        if (period != null) {
            stmt.bindLong(25, period);
        }
 
        // The last field binds at index 26, matching the twenty-six columns in createTable.
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(26, remark);
        }
    }

    /**
     * Runs the base attach step first, then stores this DAO's session on the entity so the entity
     * can reach the session after it is loaded or inserted.
     */
    @Override
    protected void attachEntity(ExportTemporary entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, at offset + 0; NULL yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ExportTemporary readEntity(Cursor cursor, int offset) {
        // Reads twenty-six columns from offset onward, for example offset 0 reads columns 0
        // through 25, using getString, getDouble or getInt by column type and keeping NULL columns
        // as null.
        ExportTemporary entity = new ExportTemporary( //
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
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // unit_factor
            cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15), // count
            cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16), // price
            cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17), // inprice
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // outprice
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19), // outprice2
            cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20), // vipprice
            cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21), // in_rate
            cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22), // sale_rate
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // type
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // period
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25) // remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ExportTemporary entity, int offset) {
        // Refills an existing instance in the same column order as the constructor call above,
        // overwriting every field, including with null.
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
        // REAL columns read back with getDouble into the Double fields, at offsets 14 through 22.
        entity.setUnit_factor(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setCount(cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15));
        entity.setPrice(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setInprice(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setOutprice(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setOutprice2(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setVipprice(cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20));
        entity.setIn_rate(cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21));
        entity.setSale_rate(cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22));
        // INTEGER columns read back with getInt into the Integer fields type and period.
        entity.setType(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setPeriod(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setRemark(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ExportTemporary entity, long rowId) {
        // Copies the row ID SQLite returned onto the entity, for example rowId 40 makes getId()
        // return 40, and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ExportTemporary entity) {
        // A null entity yields a null key, and an entity never inserted also returns null since
        // its id is unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true declares ExportTemporary mutable, which updateKeyAfterInsert needs in
        // order to set the id.
        return true;
    }
    
}
