/*
 * Represents one scanned line of a stock count (store, sheet, counter, goods and barcode codes,
 * price and spec as text, counted quantity, operator, a scanned flag, a valid date and a property
 * flag). It can cross Android component boundaries as a Parcel and be written through a greenDAO
 * session. writeToParcel and the Parcel constructor share one fixed field order, and CREATOR turns
 * that stream back into objects. The DAO fields are set only by __setDaoSession; until then, and
 * on any copy rebuilt from a Parcel, delete, update and refresh throw DaoException.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.dao.GoodScanInfoDao;

import de.greenrobot.dao.DaoException;

/**
 * 
* description:商品扫描信息实体类
 */
public class GoodScanInfo implements Parcelable {
    /**
     * Row key, and the only field set by GoodScanInfo(Long id). It is written to the Parcel,
     * so a copy rebuilt through CREATOR keeps it.
     */
    private Long id;
	
    private String store_id;
    private String sheet_id;
    private String counter_no;
    private String goods_id;
    private String goodsname;
    private String barcode;
    /**
     * Price is held as text, as is realqty, so any arithmetic on it requires parsing first.
     */
    private String price;
    private String spec;
    //实盘数量
    private String realqty;
    //操作员
    private String operator;
    //是否已扫描
    private Boolean scan;
    private String ValidDate;
    //属性
    private Integer PropertyFlag;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GoodScanInfoDao myDao;

    /**
     * Sets every persisted field; the DAO fields stay null, so the new object cannot delete,
     * update or refresh until __setDaoSession attaches it.
     */
    public GoodScanInfo(Long id, String store_id, String sheet_id,
            String counter_no, String goods_id, String goodsname, String barcode,
            String price, String spec, String realqty, String operator,
            Boolean scan, String ValidDate, Integer PropertyFlag) {
        this.id = id;
        this.store_id = store_id;
        this.sheet_id = sheet_id;
        this.counter_no = counter_no;
        this.goods_id = goods_id;
        this.goodsname = goodsname;
        this.barcode = barcode;
        this.price = price;
        this.spec = spec;
        this.realqty = realqty;
        this.operator = operator;
        this.scan = scan;
        this.ValidDate = ValidDate;
        this.PropertyFlag = PropertyFlag;
    }

    /**
     * Leaves every field null, including scan and PropertyFlag, which are boxed so that null stays
     * distinct from false or 0.
     */
    public GoodScanInfo() {
    }

    public GoodScanInfo(Long id) {
        this.id = id;
    }

    /**
     * Reads in exactly the order writeToParcel writes: ten strings, ValidDate, the flag, id, then
     * scan. The DAO fields stay null, so the copy is detached.
     */
    protected GoodScanInfo(Parcel in) {
        store_id = in.readString();
        sheet_id = in.readString();
        counter_no = in.readString();
        goods_id = in.readString();
        goodsname = in.readString();
        barcode = in.readString();
        price = in.readString();
        spec = in.readString();
        realqty = in.readString();
        operator = in.readString();
        ValidDate = in.readString();
        // readValue keeps a null flag, id or scan as null.
        PropertyFlag = (Integer) in.readValue(Integer.class.getClassLoader());
        id = (Long) in.readValue(Long.class.getClassLoader());
        scan = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild objects from a Parcel; newArray returns an array of nulls of
     * the requested length.
     */
    public static final Creator<GoodScanInfo> CREATOR = new Creator<GoodScanInfo>() {
        @Override
        public GoodScanInfo createFromParcel(Parcel in) {
            return new GoodScanInfo(in);
        }

        @Override
        public GoodScanInfo[] newArray(int size) {
            return new GoodScanInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read at the same position in the Parcel constructor, or
        // every later field is read from the wrong slot. daoSession and myDao are transient and
        // never written.
        dest.writeString(store_id);
        dest.writeString(sheet_id);
        dest.writeString(counter_no);
        dest.writeString(goods_id);
        dest.writeString(goodsname);
        dest.writeString(barcode);
        dest.writeString(price);
        dest.writeString(spec);
        dest.writeString(realqty);
        dest.writeString(operator);
        dest.writeString(ValidDate);
        // writeValue accepts null, so PropertyFlag, id and scan may be null when parceled.
        dest.writeValue(PropertyFlag);
        dest.writeValue(id);
        dest.writeValue(scan);
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStore_id() {
        return this.store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getSheet_id() {
        return this.sheet_id;
    }

    public void setSheet_id(String sheet_id) {
        this.sheet_id = sheet_id;
    }

    public String getCounter_no() {
        return this.counter_no;
    }

    public void setCounter_no(String counter_no) {
        this.counter_no = counter_no;
    }

    public String getGoods_id() {
        return this.goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoodsname() {
        return this.goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getBarcode() {
        return this.barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSpec() {
        return this.spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getRealqty() {
        return this.realqty;
    }

    public void setRealqty(String realqty) {
        this.realqty = realqty;
    }

    public String getOperator() {
        return this.operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Boolean getScan() {
        return this.scan;
    }

    public void setScan(Boolean scan) {
        this.scan = scan;
    }

    public String getValidDate() {
        return this.ValidDate;
    }

    public void setValidDate(String ValidDate) {
        this.ValidDate = ValidDate;
    }

    public Integer getPropertyFlag() {
        return this.PropertyFlag;
    }

    public void setPropertyFlag(Integer PropertyFlag) {
        this.PropertyFlag = PropertyFlag;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and the three DAO methods below
        // start throwing.
        myDao = daoSession != null ? daoSession.getGoodScanInfoDao() : null;
    }

    public void delete() {
        // Checking attachment first makes a detached entity fail with a DaoException that names
        // the cause, instead of a NullPointerException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current field values to the stored row for this entity.
        myDao.update(this);
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the fields from the database, replacing unsaved in-memory changes.
        myDao.refresh(this);
    }

}
