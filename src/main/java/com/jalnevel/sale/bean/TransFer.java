/*
 * Stores a record of a Long key and nine strings for passing between Android components and
 * persisting through greenDAO. writeToParcel and the Parcel constructor agree on one fixed order
 * of nine strings, and CREATOR lets Android reach that constructor. Date-like values are kept as
 * plain strings with no parsing or format check. The delete, update and refresh methods require a
 * DAO attached through __setDaoSession first.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.dao.TransFerDao;

import de.greenrobot.dao.DaoException;

public class TransFer implements Parcelable {

    /**
     * Boxed Long, so the no-argument constructor leaves it null and setId accepts null.
     */
    private Long id;
    private String ReceiptNO;
    private String CheckOper;
    private String StoreID;
    private String ToStoreID;
    private String VendorID;
    private String Vendor;
    private String BillDate;
    private String Memo;
    private String ValidDate;
    /**
     * Set only by __setDaoSession and not parceled, so a copy rebuilt from a parcel starts
     * detached.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TransFerDao myDao;

    /**
     * All fields start null.
     */
    public TransFer() {
    }

    public TransFer(Long id) {
        this.id = id;
    }

    /**
     * Stores each argument as given; no field is validated or defaulted.
     */
    public TransFer(Long id, String ReceiptNO, String CheckOper, String StoreID, String ToStoreID, String VendorID, String Vendor, String BillDate, String Memo, String ValidDate) {
        this.id = id;
        this.ReceiptNO = ReceiptNO;
        this.CheckOper = CheckOper;
        this.StoreID = StoreID;
        this.ToStoreID = ToStoreID;
        this.VendorID = VendorID;
        this.Vendor = Vendor;
        this.BillDate = BillDate;
        this.Memo = Memo;
        this.ValidDate = ValidDate;
    }

    /**
     * Reads the nine strings in the exact order writeToParcel writes them. Because a Parcel keeps
     * no field names, swapping two lines on only one side would silently swap those values.
     */
    protected TransFer(Parcel in) {
        ReceiptNO = in.readString();
        CheckOper = in.readString();
        StoreID = in.readString();
        ToStoreID = in.readString();
        VendorID = in.readString();
        Vendor = in.readString();
        BillDate = in.readString();
        Memo = in.readString();
        ValidDate = in.readString();
    }

    /**
     * Android calls createFromParcel when unpacking a TransFer from an Intent or Bundle; newArray
     * allocates an array of nulls.
     */
    public static final Creator<TransFer> CREATOR = new Creator<TransFer>() {
        @Override
        public TransFer createFromParcel(Parcel in) {
            return new TransFer(in);
        }

        @Override
        public TransFer[] newArray(int size) {
            return new TransFer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel,int i){
        // The order must match the Parcel constructor line for line; null strings travel as null.
        parcel.writeString(ReceiptNO);
        parcel.writeString(CheckOper);
        parcel.writeString(StoreID);
        parcel.writeString(ToStoreID);
        parcel.writeString(VendorID);
        parcel.writeString(Vendor);
        parcel.writeString(BillDate);
        parcel.writeString(Memo);
        parcel.writeString(ValidDate);
    }

    /**
     * Zero means the parcel contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao and detaches the entity again.
        myDao = daoSession != null ? daoSession.getTransFerDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReceiptNO() {
        return ReceiptNO;
    }

    public void setReceiptNO(String ReceiptNO) {
        this.ReceiptNO = ReceiptNO;
    }

    public String getCheckOper() {
        return CheckOper;
    }

    public void setCheckOper(String CheckOper) {
        this.CheckOper = CheckOper;
    }

    public String getStoreID() {
        return StoreID;
    }

    public void setStoreID(String StoreID) {
        this.StoreID = StoreID;
    }

    public String getToStoreID() {
        return ToStoreID;
    }

    public void setToStoreID(String ToStoreID) {
        this.ToStoreID = ToStoreID;
    }

    public String getVendorID() {
        return VendorID;
    }

    public void setVendorID(String VendorID) {
        this.VendorID = VendorID;
    }

    public String getVendor() {
        return Vendor;
    }

    public void setVendor(String Vendor) {
        this.Vendor = Vendor;
    }

    public String getBillDate() {
        return BillDate;
    }

    /**
     * Stored verbatim with no date parsing or format check; setValidDate works the same way.
     */
    public void setBillDate(String BillDate) {
        this.BillDate = BillDate;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String Memo) {
        this.Memo = Memo;
    }

    public String getValidDate() {
        return ValidDate;
    }

    public void setValidDate(String ValidDate) {
        this.ValidDate = ValidDate;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is null until a non-null session is attached, so a new or unparceled TransFer
        // throws here.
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
        // Writes this entity's current field values to the row matching its key.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
