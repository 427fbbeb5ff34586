/*
 * Holds one price record as a greenDAO entity that can also travel between Android components as a
 * Parcelable. Fields are plain strings set through the constructors or setters. writeToParcel and
 * the Parcel constructor copy the eight non-key fields in one fixed order. The active-record
 * methods delete, update and refresh forward to the LatestPriceDao that __setDaoSession stores, so
 * they work only after a session has been attached.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.dao.LatestPriceDao;

import de.greenrobot.dao.DaoException;

public class LatestPrice implements Parcelable {

    /**
     * Key field. It is not written to the parcel, so an instance rebuilt through CREATOR has a
     * null id.
     */
    private Long id;
    private String supcust_no;
    private String item_id;
    private String unit;
    private String type;
    private String optime;
    private String swap_price;
    private String swap_qty;
    private String remark;

    /**
     * Both session references are transient and are not part of the parcel, so an unparcelled copy
     * starts detached.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LatestPriceDao myDao;

    /**
     * Leaves every field null, including id, and the entity detached.
     */
    public LatestPrice() {
    }

    public LatestPrice(Long id) {
        this.id = id;
    }

    /**
     * Assigns all fields by position; since every non-key argument is a String, swapping two of
     * them still compiles.
     */
    public LatestPrice(Long id, String supcust_no, String item_id, String unit, String type, String optime, String swap_price, String swap_qty, String remark) {
        this.id = id;
        this.supcust_no = supcust_no;
        this.item_id = item_id;
        this.unit = unit;
        this.type = type;
        this.optime = optime;
        this.swap_price = swap_price;
        this.swap_qty = swap_qty;
        this.remark = remark;
    }


    /**
     * Reads must follow exactly the order that writeToParcel writes, since a Parcel carries values
     * without names; a new field has to be added at the same place in both methods.
     */
    protected LatestPrice(Parcel in) {
        supcust_no = in.readString();
        item_id = in.readString();
        unit = in.readString();
        type = in.readString();
        optime = in.readString();
        swap_price = in.readString();
        swap_qty = in.readString();
        remark = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(supcust_no);
        dest.writeString(item_id);
        dest.writeString(unit);
        dest.writeString(type);
        dest.writeString(optime);
        dest.writeString(swap_price);
        dest.writeString(swap_qty);
        dest.writeString(remark);
    }

    /**
     * Zero means the parcel carries no file descriptors, which fits because only strings are
     * written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this public static CREATOR field. createFromParcel delegates to the Parcel
     * constructor, and newArray just allocates an array of nulls.
     */
    public static final Creator<LatestPrice> CREATOR = new Creator<LatestPrice>() {
        @Override
        public LatestPrice createFromParcel(Parcel in) {
            return new LatestPrice(in);
        }

        @Override
        public LatestPrice[] newArray(int size) {
            return new LatestPrice[size];
        }
    };

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null clears myDao too, which makes the three active-record methods throw again.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getLatestPriceDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSupcust_no() {
        return supcust_no;
    }

    public void setSupcust_no(String supcust_no) {
        this.supcust_no = supcust_no;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOptime() {
        return optime;
    }

    public void setOptime(String optime) {
        this.optime = optime;
    }

    public String getSwap_price() {
        return swap_price;
    }

    public void setSwap_price(String swap_price) {
        this.swap_price = swap_price;
    }

    public String getSwap_qty() {
        return swap_qty;
    }

    public void setSwap_qty(String swap_qty) {
        this.swap_qty = swap_qty;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Detached instances, such as ones built by a constructor or unparcelled, fail here with
        // DaoException rather than a NullPointerException.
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
        // The id field is left out of this text.
        return "LatestPrice{" +
                "supcust_no='" + supcust_no + '\'' +
                ", item_id='" + item_id + '\'' +
                ", unit='" + unit + '\'' +
                ", type='" + type + '\'' +
                ", optime='" + optime + '\'' +
                ", swap_price='" + swap_price + '\'' +
                ", swap_qty='" + swap_qty + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
