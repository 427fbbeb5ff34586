/*
 * Holds a stock quantity for one item, identified by branch, size, color and batch codes, as a
 * greenDAO entity that also implements Parcelable. Each code has a related-object field and a
 * resolved-key field. getBranch, getSize and getColor load the related object through the attached
 * DaoSession when the cached key no longer matches the code, and the setters keep object, code and
 * key in step. __setDaoSession must run before those lazy getters or before delete, update and
 * refresh, or they throw DaoException. The parcel form carries the codes and any related objects
 * already loaded, but not the session.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnevel.sale.dao.BranchDao;
import com.jalnevel.sale.dao.ColorDao;
import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.dao.SizeDao;
import com.jalnevel.sale.dao.StockDao;

import de.greenrobot.dao.DaoException;

public class Stock implements Parcelable{
    private String item_id;
    /**
     * Boxed so a missing quantity can stay null; this is why the parcel code uses writeValue and
     * readValue for it.
     */
    private Double stock_qty;
    private String unit;
    private String remark;
    private String size_no;
    private String color_no;
    private String batch_no;
    private String branch_no;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient StockDao myDao;

    /**
     * Cached related Branch, filled by getBranch or setBranch; it is reused only while
     * branch__resolvedKey matches branch_no.
     */
    private Branch branch;

    /**
     * The branch_no value that the cached branch was loaded for; null means nothing has been
     * resolved yet.
     */
    private String branch__resolvedKey;

    /**
     * Cached Size and the size_no it was loaded for, handled like the branch pair.
     */
    private Size size;

    private String size__resolvedKey;

    /**
     * Cached Color and the color_no it was loaded for, handled like the branch pair.
     */
    private Color color;

    private String color__resolvedKey;

    private Batch batch;

    private String batch__resolvedKey;

    public Stock(){}

    /**
     * Reads in the same order writeToParcel writes. Related objects come back through
     * readParcelable with each class's loader, so a null one comes back as null. The session and
     * DAO are not read, so the result is detached.
     */
    protected Stock(Parcel in) {
        item_id = in.readString();
        // readValue restores a null quantity as null; readDouble would have produced 0.
        stock_qty = (Double) in.readValue(Double.class.getClassLoader());
        unit = in.readString();
        remark = in.readString();
        size_no = in.readString();
        color_no = in.readString();
        batch_no = in.readString();
        branch_no = in.readString();
        branch = in.readParcelable(Branch.class.getClassLoader());
        branch__resolvedKey = in.readString();
        size = in.readParcelable(Size.class.getClassLoader());
        size__resolvedKey = in.readString();
        color = in.readParcelable(Color.class.getClassLoader());
        color__resolvedKey = in.readString();
        batch = in.readParcelable(Batch.class.getClassLoader());
        batch__resolvedKey = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each related object is written just before its resolved key, so a cached object and the
        // key it was loaded for travel together; flags is passed on to the nested writes.
        dest.writeString(item_id);
        dest.writeValue(stock_qty);
        dest.writeString(unit);
        dest.writeString(remark);
        dest.writeString(size_no);
        dest.writeString(color_no);
        dest.writeString(batch_no);
        dest.writeString(branch_no);
        dest.writeParcelable(branch,flags);
        dest.writeString(branch__resolvedKey);
        dest.writeParcelable(size,flags);
        dest.writeString(size__resolvedKey);
        dest.writeParcelable(color,flags);
        dest.writeString(color__resolvedKey);
        dest.writeParcelable(batch,flags);
        dest.writeString(batch__resolvedKey);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static factory that Parcelable requires; it rebuilds one Stock or allocates a typed array.
     */
    public static final Creator<Stock> CREATOR = new Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel in) {
            return new Stock(in);
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };

    /**
     * Sets only the column fields; related objects and resolved keys stay null, so the first
     * getBranch, getSize or getColor call goes to the DAO.
     */
    public Stock(String item_id, Double stock_qty, String unit, String remark,
            String size_no, String color_no, String batch_no, String branch_no) {
        this.item_id = item_id;
        this.stock_qty = stock_qty;
        this.unit = unit;
        this.remark = remark;
        this.size_no = size_no;
        this.color_no = color_no;
        this.batch_no = batch_no;
        this.branch_no = branch_no;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Stores the session used by the lazy getters and takes myDao from it; passing null
        // detaches the entity.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getStockDao() : null;
    }

    public String getItem_id() {
        return this.item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public Double getStock_qty() {
        return this.stock_qty;
    }

    public void setStock_qty(Double stock_qty) {
        this.stock_qty = stock_qty;
    }

    public String getUnit() {
        return this.unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSize_no() {
        return this.size_no;
    }

    public void setSize_no(String size_no) {
        this.size_no = size_no;
    }

    public String getColor_no() {
        return this.color_no;
    }

    public void setColor_no(String color_no) {
        this.color_no = color_no;
    }

    public String getBatch_no() {
        return this.batch_no;
    }

    public void setBatch_no(String batch_no) {
        this.batch_no = batch_no;
    }

    public String getBranch_no() {
        return this.branch_no;
    }

    /**
     * Changing the code leaves the old branch cached; getBranch reloads because the resolved key
     * no longer refers to the new value.
     */
    public void setBranch_no(String branch_no) {
        this.branch_no = branch_no;
    }

    /** To-one relationship, resolved on first access. */
    public Branch getBranch() {
        // Reloads when no key has been resolved or when branch__resolvedKey is a different String
        // reference from branch_no. The comparison is by reference, so setBranch, which stores the
        // same reference in both, avoids a reload. The load uses branch_no as the Branch key, and
        // a null result is cached as well.
        String __key = this.branch_no;
        if (branch__resolvedKey == null || branch__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BranchDao targetDao = daoSession.getBranchDao();
            Branch branchNew = targetDao.load(__key);
            // The load runs outside the lock; only the cached object and its key are written
            // together under it, so other threads see a matching pair.
            synchronized (this) {
                branch = branchNew;
                branch__resolvedKey = __key;
            }
        }
        return branch;
    }

    public void setBranch(Branch branch) {
        // branch_no is treated as not nullable, so null is rejected here instead of clearing the
        // relation as setSize and setColor do.
        if (branch == null) {
            throw new DaoException(
                    "To-one property 'branch_no' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.branch = branch;
            // Code and resolved key both come from the given Branch, so the next getBranch returns
            // it without touching the DAO.
            branch_no = branch.getBranch_no();
            branch__resolvedKey = branch_no;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Size getSize() {
        // Same lazy load as getBranch, keyed by size_no through SizeDao.
        String __key = this.size_no;
        if (size__resolvedKey == null || size__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SizeDao targetDao = daoSession.getSizeDao();
            Size sizeNew = targetDao.load(__key);
            synchronized (this) {
                size = sizeNew;
                size__resolvedKey = __key;
            }
        }
        return size;
    }

    public void setSize(Size size) {
        synchronized (this) {
            this.size = size;
            // Null clears the relation: size_no and the key both become null, so the next getSize
            // sees a null key and calls the DAO again.
            size_no = size == null ? null : size.getSize_no();
            size__resolvedKey = size_no;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Color getColor() {
        // Same lazy load as getBranch, keyed by color_no through ColorDao.
        String __key = this.color_no;
        if (color__resolvedKey == null || color__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ColorDao targetDao = daoSession.getColorDao();
            Color colorNew = targetDao.load(__key);
            synchronized (this) {
                color = colorNew;
                color__resolvedKey = __key;
            }
        }
        return color;
    }

    public void setColor(Color color) {
        synchronized (this) {
            this.color = color;
            // Null clears color_no and the resolved key together, keeping code and cache
            // consistent.
            color_no = color == null ? null : color.getColor_no();
            color__resolvedKey = color_no;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only through __setDaoSession, so an unattached or unparceled Stock fails
        // here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Same attachment check as delete; the row is written through the cached StockDao.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // Reloads the column values from the database through the DAO; it requires attachment like
        // delete and update.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public String toString() {
        // Lists only the column fields; related objects and resolved keys are left out, so
        // printing never triggers a load or needs a session.
        return "Stock{" +
                "item_id='" + item_id + '\'' +
                ", stock_qty=" + stock_qty +
                ", unit='" + unit + '\'' +
                ", remark='" + remark + '\'' +
                ", size_no='" + size_no + '\'' +
                ", color_no='" + color_no + '\'' +
                ", batch_no='" + batch_no + '\'' +
                ", branch_no='" + branch_no + '\'' +
                '}';
    }
}
