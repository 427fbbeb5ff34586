/*
 * Maps Supcust objects to rows of the SUPCUST table and back through greenDAO's AbstractDao. No
 * column is a primary key, so the key type is Void and each key method returns null; rows are
 * stored as eight nullable TEXT columns. One 0-to-7 order is shared by the Properties ordinals,
 * the createTable columns, the bindValues indexes (1 to 8) and the readEntity offsets, so any
 * change must touch all four. When built with a session, the DAO passes it to each entity it
 * attaches.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.Supcust;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table SUPCUST.
*/
public class SupcustDao extends AbstractDao<Supcust, Void> {

    public static final String TABLENAME = "SUPCUST";

    /**
     * Properties of entity Supcust.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        public final static Property Supcust_no = new Property(0, String.class, "supcust_no", false, "SUPCUST_NO");
        public final static Property Supcust_name = new Property(1, String.class, "supcust_name", false, "SUPCUST_NAME");
        public final static Property Supcust_linkman = new Property(2, String.class, "supcust_linkman", false, "SUPCUST_LINKMAN");
        public final static Property Supcust_phone = new Property(3, String.class, "supcust_phone", false, "SUPCUST_PHONE");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        /**
         * The property name "Level" keeps its capital L while the column name is LEVEL; the same
         * split holds for Level_name and LEVEL_NAME.
         */
        public final static Property Level = new Property(5, String.class, "Level", false, "LEVEL");
        public final static Property Level_name = new Property(6, String.class, "Level_name", false, "LEVEL_NAME");
        public final static Property Remark = new Property(7, String.class, "remark", false, "REMARK");
    };

    /**
     * Null when the one-argument constructor was used; attachEntity then sets a null session on
     * each entity.
     */
    private DaoSession daoSession;


    public SupcustDao(DaoConfig config) {
        super(config);
    }
    
    public SupcustDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true yields CREATE TABLE IF NOT EXISTS "SUPCUST"; with false, a second call
        // fails because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SUPCUST\" (" + //
                "\"SUPCUST_NO\" TEXT," + // 0: supcust_no
                "\"SUPCUST_NAME\" TEXT," + // 1: supcust_name
                "\"SUPCUST_LINKMAN\" TEXT," + // 2: supcust_linkman
                "\"SUPCUST_PHONE\" TEXT," + // 3: supcust_phone
                "\"TYPE\" TEXT," + // 4: type
                "\"LEVEL\" TEXT," + // 5: Level
                "\"LEVEL_NAME\" TEXT," + // 6: Level_name
                "\"REMARK\" TEXT);"); // 7: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error; true makes
        // it a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUPCUST\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Supcust entity) {
        // Cleared so a null field from this entity is stored as NULL instead of keeping the value
        // bound for the previous one.
        stmt.clearBindings();
 
        String supcust_no = entity.getSupcust_no();
        if (supcust_no != null) {
            // Parameter indexes are one-based: supcust_no, ordinal 0, binds at 1, and remark,
            // ordinal 7, at 8.
            stmt.bindString(1, supcust_no);
        }
 
        String supcust_name = entity.getSupcust_name();
        if (supcust_name != null) {
            stmt.bindString(2, supcust_name);
        }
 
        String supcust_linkman = entity.getSupcust_linkman();
        if (supcust_linkman != null) {
            stmt.bindString(3, supcust_linkman);
        }
 
        String supcust_phone = entity.getSupcust_phone();
        if (supcust_phone != null) {
            stmt.bindString(4, supcust_phone);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        // The local keeps the capitalized name Level used by the getter and the property.
        String Level = entity.getLevel();
        if (Level != null) {
            stmt.bindString(6, Level);
        }
 
        String Level_name = entity.getLevel_name();
        if (Level_name != null) {
            stmt.bindString(7, Level_name);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(8, remark);
        }
    }

    @Override
    protected void attachEntity(Supcust entity) {
        // The base attach runs first; the stored session is then given to the entity.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Supcust readEntity(Cursor cursor, int offset) {
        // Arguments go in constructor order, with column k read from cursor index offset+k; for
        // offset 0 the row maps index 0 to supcust_no through index 7 to remark. Every column is
        // TEXT, so getString is used throughout.
        Supcust entity = new Supcust( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // supcust_no
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // supcust_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // supcust_linkman
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // supcust_phone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Level
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Level_name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Supcust entity, int offset) {
        // Refills an existing Supcust in place with the same column mapping as the constructing
        // readEntity.
        entity.setSupcust_no(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSupcust_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSupcust_linkman(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSupcust_phone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLevel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLevel_name(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Supcust entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Supcust entity) {
        // No key can be derived, so null is returned for every entity, including a null one.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
