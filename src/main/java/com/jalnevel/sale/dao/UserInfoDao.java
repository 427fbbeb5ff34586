/*
 * Maps UserInfo beans to the USER_INFO table, which is keyed by the text column USERID. A bean
 * holds a user id, user name, password, store id and store name. The static methods create and
 * drop the table, and bindValues copies the five fields into a statement by position. readKey and
 * the readEntity pair read them back from a cursor starting at an offset. getKey and
 * updateKeyAfterInsert both return the user id, so the key always comes from the bean and never
 * from the SQLite row id.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.UserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table USER_INFO.
*/
public class UserInfoDao extends AbstractDao<UserInfo, String> {

    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * This is the key property at ordinal 0. readKey relies on USERID being the first column,
         * and getKey relies on it being the key field.
         */
        public final static Property Userid = new Property(0, String.class, "userid", true, "USERID");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property Storeid = new Property(3, String.class, "storeid", false, "STOREID");
        public final static Property Storename = new Property(4, String.class, "storename", false, "STORENAME");
    };

    public UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USERID is the only NOT NULL column; the other four columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
                "\"USERID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userid
                "\"USERNAME\" TEXT," + // 1: username
                "\"PASSWORD\" TEXT," + // 2: password
                "\"STOREID\" TEXT," + // 3: storeid
                "\"STORENAME\" TEXT);"); // 4: storename
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Clearing first keeps a previous bean's values out of any parameter that is left unbound
        // because this bean's field is null.
        stmt.clearBindings();
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(1, userid);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
 
        String storeid = entity.getStoreid();
        if (storeid != null) {
            // storeid (ordinal 3) goes to parameter 4 and storename (ordinal 4) to parameter 5.
            // Appending a column leaves these indexes as they are. Inserting a column in the
            // middle shifts every later index here, in both readEntity methods and in Properties.
            stmt.bindString(4, storeid);
        }
 
        String storename = entity.getStorename();
        if (storename != null) {
            stmt.bindString(5, storename);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column sits at offset + 0, the same position readEntity uses for userid.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // For a plain query the offset is 0 and columns 0 to 4 map in order. If a join places two
        // other columns first, the offset is 2 and storename is read from column 6.
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // storeid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // storename
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Every field is overwritten, including with null, so no value from the bean's previous
        // row survives.
        entity.setUserid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStoreid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStorename(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(UserInfo entity, long rowId) {
        // The key is the bean's own userid, so rowId is not used.
        return entity.getUserid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(UserInfo entity) {
        // A null bean gives a null key instead of throwing.
        if(entity != null) {
            return entity.getUserid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
