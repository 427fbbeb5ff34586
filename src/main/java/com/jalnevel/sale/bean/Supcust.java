/*
 * Carries a record of eight string fields between Android components and a greenDAO-backed table.
 * Parcel support writes the fields in a fixed order that the protected Parcel constructor reads
 * back, and CREATOR is the entry point Android uses to reach that constructor. Database actions go
 * through a DAO attached by __setDaoSession; until a non-null session is attached, delete, update
 * and refresh throw DaoException.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.dao.SupcustDao;

import de.greenrobot.dao.DaoException;

public class Supcust implements Parcelable {

    private String supcust_no;
    private String supcust_name;
    private String supcust_linkman;
    private String supcust_phone;
    private String type;
    private String Level;
    private String Level_name;
    private String remark;

    /**
     * Set only by __setDaoSession. Because it is transient and absent from writeToParcel, it and
     * myDao are lost when the object is Java-serialized or parceled.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SupcustDao myDao;

    /**
     * Only this constructor presets Level to "S"; the full and Parcel constructors store whatever
     * they are given, null included.
     */
    public Supcust() {
        Level = "S";
    }

    /**
     * Stores each argument as given, with no null checks or defaults.
     */
    public Supcust(String supcust_no, String supcust_name, String supcust_linkman, String supcust_phone, String type, String Level, String Level_name, String remark) {
        this.supcust_no = supcust_no;
        this.supcust_name = supcust_name;
        this.supcust_linkman = supcust_linkman;
        this.supcust_phone = supcust_phone;
        this.type = type;
        this.Level = Level;
        this.Level_name = Level_name;
        this.remark = remark;
    }

    /**
     * Reads the eight strings in exactly the order writeToParcel writes them. A Parcel keeps no
     * field names, so changing the order on one side only shifts values into the wrong fields. The
     * copy comes back with no DAO attached.
     */
    protected Supcust(Parcel in) {
        supcust_no = in.readString();
        supcust_name = in.readString();
        supcust_linkman = in.readString();
        supcust_phone = in.readString();
        type = in.readString();
        Level = in.readString();
        Level_name = in.readString();
        remark = in.readString();
    }

    /**
     * Android calls createFromParcel when unpacking a Supcust from an Intent or Bundle; newArray
     * just allocates an array of nulls of the requested size.
     */
    public static final Creator<Supcust> CREATOR = new Creator<Supcust>() {
        @Override
        public Supcust createFromParcel(Parcel in) {
            return new Supcust(in);
        }

        @Override
        public Supcust[] newArray(int size) {
            return new Supcust[size];
        }
    };

    /**
     * Zero says the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This sequence is the contract with the Parcel constructor; null strings are written and
        // read back as null.
        parcel.writeString(supcust_no);
        parcel.writeString(supcust_name);
        parcel.writeString(supcust_linkman);
        parcel.writeString(supcust_phone);
        parcel.writeString(type);
        parcel.writeString(Level);
        parcel.writeString(Level_name);
        parcel.writeString(remark);
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears myDao, which puts the entity back in the detached state that makes
        // delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getSupcustDao() : null;
    }

    public String getSupcust_no() {
        return supcust_no;
    }

    public void setSupcust_no(String supcust_no) {
        this.supcust_no = supcust_no;
    }

    public String getSupcust_name() {
        return supcust_name;
    }

    public void setSupcust_name(String supcust_name) {
        this.supcust_name = supcust_name;
    }

    public String getSupcust_linkman() {
        return supcust_linkman;
    }

    public void setSupcust_linkman(String supcust_linkman) {
        this.supcust_linkman = supcust_linkman;
    }

    public String getSupcust_phone() {
        return supcust_phone;
    }

    public void setSupcust_phone(String supcust_phone) {
        this.supcust_phone = supcust_phone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLevel() {
        return Level;
    }

    public void setLevel(String Level) {
        this.Level = Level;
    }

    public String getLevel_name() {
        return Level_name;
    }

    public void setLevel_name(String Level_name) {
        this.Level_name = Level_name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is null until __setDaoSession gets a non-null session, so a freshly constructed or
        // parceled entity lands here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public String toString() {
        // Each field is wrapped in single quotes, and a null field prints as 'null', so null and
        // the literal text null look the same.
        return "Supcust{" +
                "supcust_no='" + supcust_no + '\'' +
                ", supcust_name='" + supcust_name + '\'' +
                ", supcust_linkman='" + supcust_linkman + '\'' +
                ", supcust_phone='" + supcust_phone + '\'' +
                ", type='" + type + '\'' +
                ", Level='" + Level + '\'' +
                ", Level_name='" + Level_name + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
