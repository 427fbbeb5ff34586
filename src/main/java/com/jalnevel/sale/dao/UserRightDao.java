/*
 * Maps UserRight beans to the USER_RIGHT table, which has no primary key. A bean holds a user
 * number, a type and two grant values. createTable and dropTable manage the schema, bindValues
 * writes the four text fields by position, and the readEntity pair reads them back from a cursor
 * starting at an offset. Because no key column exists, the key type is Void and readKey, getKey
 * and updateKeyAfterInsert all return null. The Properties ordinals, the CREATE TABLE order, the
 * bind indexes (ordinal + 1) and the cursor offsets must stay aligned.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.UserRight;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table USER_RIGHT.
*/
public class UserRightDao extends AbstractDao<UserRight, Void> {

    public static final String TABLENAME = "USER_RIGHT";

    /**
     * Properties of entity UserRight.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * user_no is not a key here, and the schema declares no uniqueness, so several rows may
         * carry the same user number and type.
         */
        public final static Property User_no = new Property(0, String.class, "user_no", false, "USER_NO");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Grant_type = new Property(2, String.class, "grant_type", false, "GRANT_TYPE");
        public final static Property Grant_type2 = new Property(3, String.class, "grant_type2", false, "GRANT_TYPE2");
    };

    public UserRightDao(DaoConfig config) {
        super(config);
    }
    
    public UserRightDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All four columns are nullable TEXT with no constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_RIGHT\" (" + //
                "\"USER_NO\" TEXT," + // 0: user_no
                "\"TYPE\" TEXT," + // 1: type
                "\"GRANT_TYPE\" TEXT," + // 2: grant_type
                "\"GRANT_TYPE2\" TEXT);"); // 3: grant_type2
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_RIGHT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserRight entity) {
        // Clearing first keeps a previous bean's values out of any parameter that is left unbound
        // for a null field.
        stmt.clearBindings();
 
        String user_no = entity.getUser_no();
        if (user_no != null) {
            stmt.bindString(1, user_no);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String grant_type = entity.getGrant_type();
        if (grant_type != null) {
            stmt.bindString(3, grant_type);
        }
 
        String grant_type2 = entity.getGrant_type2();
        if (grant_type2 != null) {
            // grant_type2 (ordinal 3) is the last parameter, index 4.
            stmt.bindString(4, grant_type2);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so nothing is read from the cursor.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public UserRight readEntity(Cursor cursor, int offset) {
        // offset is where these four columns begin. With offset 5, grant_type comes from column 7.
        UserRight entity = new UserRight( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // user_no
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // grant_type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // grant_type2
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserRight entity, int offset) {
        // Every field is overwritten, with null where the column is NULL.
        entity.setUser_no(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGrant_type(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGrant_type2(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(UserRight entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(UserRight entity) {
        // The key is null for every bean, so the base class cannot tell rows apart by key.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
