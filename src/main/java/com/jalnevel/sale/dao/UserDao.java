/*
 * Maps User beans to the USER table, whose text column USER_NO is the primary key. The static
 * methods create and drop the table, and bindValues fills a statement by column position. readKey
 * and the readEntity pair read a cursor row starting at a given offset, and getKey and
 * updateKeyAfterInsert give the base class the user number as the key. Column positions are shared
 * by the Properties ordinals, the CREATE TABLE order, the bind indexes (ordinal + 1) and the
 * cursor offsets.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table USER.
*/
public class UserDao extends AbstractDao<User, String> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * The true flag marks the key property. Because its ordinal is 0, readKey reads offset +
         * 0.
         */
        public final static Property User_no = new Property(0, String.class, "user_no", true, "USER_NO");
        public final static Property User_name = new Property(1, String.class, "user_name", false, "USER_NAME");
        public final static Property User_password = new Property(2, String.class, "user_password", false, "USER_PASSWORD");
    };

    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_NO is NOT NULL. bindValues leaves a null user number unbound, which SQLite treats
        // as NULL, so inserting such a bean fails on this constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"USER_NO\" TEXT PRIMARY KEY NOT NULL ," + // 0: user_no
                "\"USER_NAME\" TEXT," + // 1: user_name
                "\"USER_PASSWORD\" TEXT);"); // 2: user_password
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Clearing first means a null field is written as NULL instead of keeping a value bound
        // for the previous bean.
        stmt.clearBindings();
 
        String user_no = entity.getUser_no();
        if (user_no != null) {
            stmt.bindString(1, user_no);
        }
 
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(2, user_name);
        }
 
        String user_password = entity.getUser_password();
        if (user_password != null) {
            stmt.bindString(3, user_password);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // readKey reads the same position as the first field in readEntity, so the key and the
        // entity read from one row agree.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // With offset 0, columns 0 to 2 fill user_no, user_name and user_password in order. With
        // offset 2, the password comes from column 4.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // user_no
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // user_password
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setUser_no(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUser_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_password(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(User entity, long rowId) {
        // The key is the text user number the bean already holds, so the SQLite row id passed in
        // is not used.
        return entity.getUser_no();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(User entity) {
        // A null bean gives a null key instead of throwing.
        if(entity != null) {
            return entity.getUser_no();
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
