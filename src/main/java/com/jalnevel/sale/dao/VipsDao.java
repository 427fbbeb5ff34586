/*
 * Maps Vips beans to the VIPS table, which has no primary key. A bean holds six text fields:
 * number, name, phone, birthday, integral and remark. The static methods create and drop the
 * table, and bindValues writes the fields by position. The two readEntity methods read them from a
 * cursor starting at an offset, turning NULL into null. The key type is Void, so readKey, getKey
 * and updateKeyAfterInsert all return null. Birthday and integral are plain strings here and are
 * stored and returned exactly as the bean holds them.
 */
package com.jalnevel.sale.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalnevel.sale.bean.Vips;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table VIPS.
*/
public class VipsDao extends AbstractDao<Vips, Void> {

    public static final String TABLENAME = "VIPS";

    /**
     * Properties of entity Vips.<br/>
     * Holds the property names and column names of the table.
    */
    public static class Properties {
        /**
         * Every property, birthday and integral included, is typed String, so this DAO does no
         * date or number conversion. Ordinals 0 to 5 give both the cursor offset and, plus one,
         * the bind index.
         */
        public final static Property Vips_no = new Property(0, String.class, "vips_no", false, "VIPS_NO");
        public final static Property Vips_name = new Property(1, String.class, "vips_name", false, "VIPS_NAME");
        public final static Property Phone = new Property(2, String.class, "phone", false, "PHONE");
        public final static Property Birthday = new Property(3, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Integral = new Property(4, String.class, "integral", false, "INTEGRAL");
        public final static Property Remark = new Property(5, String.class, "remark", false, "REMARK");
    };

    public VipsDao(DaoConfig config) {
        super(config);
    }
    
    public VipsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The schema has no NOT NULL and no uniqueness, so rows may share a member number, and any
        // field may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VIPS\" (" + //
                "\"VIPS_NO\" TEXT," + // 0: vips_no
                "\"VIPS_NAME\" TEXT," + // 1: vips_name
                "\"PHONE\" TEXT," + // 2: phone
                "\"BIRTHDAY\" TEXT," + // 3: birthday
                "\"INTEGRAL\" TEXT," + // 4: integral
                "\"REMARK\" TEXT);"); // 5: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIPS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Vips entity) {
        // The statement is reused. Clearing first makes every null field go in as NULL rather than
        // as the previous bean's value.
        stmt.clearBindings();
 
        String vips_no = entity.getVips_no();
        if (vips_no != null) {
            stmt.bindString(1, vips_no);
        }
 
        String vips_name = entity.getVips_name();
        if (vips_name != null) {
            stmt.bindString(2, vips_name);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(4, birthday);
        }
 
        String integral = entity.getIntegral();
        if (integral != null) {
            stmt.bindString(5, integral);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            // remark (ordinal 5) binds to parameter 6, the last one. Adding a column at the end
            // needs parameter 7 here, offset + 6 in both readEntity methods and ordinal 6 in
            // Properties.
            stmt.bindString(6, remark);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so nothing is read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Vips readEntity(Cursor cursor, int offset) {
        // With offset 0, columns 0 to 5 map in order. If a join places three other columns first,
        // the offset is 3 and phone is read from column 5.
        Vips entity = new Vips( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // vips_no
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vips_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // birthday
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // integral
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // remark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Vips entity, int offset) {
        // Every field of the existing bean is overwritten, including with null for a NULL column,
        // so no value from its previous row survives.
        entity.setVips_no(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setVips_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBirthday(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIntegral(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Vips entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Vips entity) {
        // The key is null for every bean, so this DAO gives the base class no key to locate a row
        // by.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
