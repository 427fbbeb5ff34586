/*
 * Maps LatestPrice entities to the LATEST_PRICE table through greenDAO, keyed by a Long ID that
 * SQLite assigns on insert. Apart from the key, all eight columns are nullable TEXT, including
 * type, swap_price and swap_qty. Because of that, bindValues binds each one only when present, and
 * the readers turn NULL back into null. Property ordinals, createTable's column order, the bind
 * indexes (ordinal plus one) and the cursor offsets share one sequence. updateKeyAfterInsert
 * copies the generated id into the entity, and attachEntity passes along the session kept by the
 * second constructor.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.LatestPrice;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table LATEST_PRICE.
*/
public class LatestPriceDao extends AbstractDao<LatestPrice, Long> {

    public static final String TABLENAME = "LATEST_PRICE";

    /**
     * Properties of entity LatestPrice.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Supcust_no = new Property(1, String.class, "supcust_no", false, "SUPCUST_NO");
        public final static Property Item_id = new Property(2, String.class, "item_id", false, "ITEM_ID");
        public final static Property Unit = new Property(3, String.class, "unit", false, "UNIT");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Optime = new Property(5, String.class, "optime", false, "OPTIME");
        /**
         * swap_price and swap_qty are stored as TEXT, so SQL comparisons or ORDER BY on them work
         * on strings: '10' sorts before '9' unless the query casts them.
         */
        public final static Property Swap_price = new Property(6, String.class, "swap_price", false, "SWAP_PRICE");
        public final static Property Swap_qty = new Property(7, String.class, "swap_qty", false, "SWAP_QTY");
        public final static Property Remark = new Property(8, String.class, "remark", false, "REMARK");
    };

    /**
     * Null unless the two-argument constructor supplied it; attachEntity copies it into each
     * entity.
     */
    private DaoSession daoSession;


    public LatestPriceDao(DaoConfig config) {
        super(config);
    }
    
    public LatestPriceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "LATEST_PRICE",
        // leaving an existing table untouched; with false an existing table makes it fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LATEST_PRICE\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SUPCUST_NO\" TEXT," + // 1: supcust_no
                "\"ITEM_ID\" TEXT," + // 2: item_id
                "\"UNIT\" TEXT," + // 3: unit
                "\"TYPE\" TEXT," + // 4: type
                "\"OPTIME\" TEXT," + // 5: optime
                "\"SWAP_PRICE\" TEXT," + // 6: swap_price
                "\"SWAP_QTY\" TEXT," + // 7: swap_qty
                "\"REMARK\" TEXT);"); // 8: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LATEST_PRICE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LatestPrice entity) {
        // Clearing first stops a reused statement from keeping the previous entity's values for
        // fields that are null and skipped below.
        stmt.clearBindings();
 
        // An unset id leaves the key NULL so SQLite generates it; supcust_no, ordinal 1, then goes
        // to index 2, and so on up to remark at index 9.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String supcust_no = entity.getSupcust_no();
        if (supcust_no != null) {
            stmt.bindString(2, supcust_no);
        }
 
        String item_id = entity.getItem_id();
        if (item_id != null) {
            stmt.bindString(3, item_id);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(4, unit);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String optime = entity.getOptime();
        if (optime != null) {
            stmt.bindString(6, optime);
        }
 
        String swap_price = entity.getSwap_price();
        if (swap_price != null) {
            stmt.bindString(7, swap_price);
        }
 
        String swap_qty = entity.getSwap_qty();
        if (swap_qty != null) {
            stmt.bindString(8, swap_qty);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(9, remark);
        }
    }

    /**
     * Runs the base attach step and then gives the entity this DAO's session, which is null if the
     * one-argument constructor was used.
     */
    @Override
    protected void attachEntity(LatestPrice entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, at offset+0; a NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LatestPrice readEntity(Cursor cursor, int offset) {
        // Every column here is nullable, so each is read through an isNull check; with offset 0,
        // optime comes from column 5.
        LatestPrice entity = new LatestPrice( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // supcust_no
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // item_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // unit
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // optime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // swap_price
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // swap_qty
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LatestPrice entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSupcust_no(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setItem_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnit(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOptime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSwap_price(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSwap_qty(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LatestPrice entity, long rowId) {
        // Stores the generated row id as the entity's id, since the INTEGER PRIMARY KEY column
        // holds the row id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LatestPrice entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports to AbstractDao that LatestPrice entities can be updated.
        return true;
    }
    
}
