/*
 * Carries one record of twenty-six values (a Long id, fourteen Strings, nine Doubles and two
 * Integers) as a greenDAO entity that is also an Android Parcelable. Values come in through the
 * constructors or setters. writeToParcel flattens them, and CREATOR rebuilds them through the
 * protected Parcel constructor in the same field order. delete, update and refresh work only after
 * __setDaoSession has supplied a non-null session, from which the entity takes its
 * ExportTemporaryDao. An instance made by a constructor or unparcelled has no DAO, so those calls
 * throw DaoException. Every numeric field is boxed, so each may be null and stays null across a
 * parcel round trip.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.dao.ExportTemporaryDao;

import de.greenrobot.dao.DaoException;

public class ExportTemporary implements Parcelable {

    /**
     * The key is a boxed Long that is null unless a constructor or setId supplies it. It travels
     * through writeValue, so a null key survives a parcel round trip as null.
     */
    private Long id;
    private String item_id;
    private String item_subid;
    private String barcode;
    private String goodsname;
    private String goodsPY;
    private String unit;
    private String product_area;
    private String spec;
    private String supcust_no;
    private String supcust_name;
    private String item_brand_no;
    private String item_brand_name;
    private String item_clsname;
    /**
     * The Doubles here and the two Integers below are boxed, so null marks an unset value.
     * Unboxing one that was never set, for example using getCount() in arithmetic, throws
     * NullPointerException.
     */
    private Double unit_factor;
    private Double count;
    private Double price;
    private Double inprice;
    private Double outprice;
    private Double outprice2;
    private Double vipprice;
    private Double in_rate;
    private Double sale_rate;
    private Integer type;
    private Integer period;
    private String remark;

    /**
     * Both DAO links are transient, so Java serialization skips them, and writeToParcel never
     * writes them either, so any copied instance starts detached.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ExportTemporaryDao myDao;

    /**
     * Leaves every field null and the entity detached from any DAO.
     */
    public ExportTemporary() {
    }

    public ExportTemporary(Long id) {
        this.id = id;
    }

    /**
     * Assigns all twenty-six values in declaration order, which is the order positional callers
     * must match. remark is the last argument here, yet in a parcel it travels fourteenth, with
     * the Strings.
     */
    public ExportTemporary(Long id, String item_id, String item_subid, String barcode,
            String goodsname, String goodsPY, String unit, String product_area, String spec,
            String supcust_no, String supcust_name, String item_brand_no, String item_brand_name,
            String item_clsname, Double unit_factor, Double count, Double price, Double inprice,
            Double outprice, Double outprice2, Double vipprice, Double in_rate, Double sale_rate,
            Integer type, Integer period, String remark) {
        this.id = id;
        this.item_id = item_id;
        this.item_subid = item_subid;
        this.barcode = barcode;
        this.goodsname = goodsname;
        this.goodsPY = goodsPY;
        this.unit = unit;
        this.product_area = product_area;
        this.spec = spec;
        this.supcust_no = supcust_no;
        this.supcust_name = supcust_name;
        this.item_brand_no = item_brand_no;
        this.item_brand_name = item_brand_name;
        this.item_clsname = item_clsname;
        this.unit_factor = unit_factor;
        this.count = count;
        this.price = price;
        this.inprice = inprice;
        this.outprice = outprice;
        this.outprice2 = outprice2;
        this.vipprice = vipprice;
        this.in_rate = in_rate;
        this.sale_rate = sale_rate;
        this.type = type;
        this.period = period;
        this.remark = remark;
    }

    /**
     * Reads must happen in exactly the order writeToParcel writes, because moving or inserting one
     * field shifts every later string. The String fields travel first, then id and the Double and
     * Integer fields as nullable values. On the receiving side, the DAO link comes back null.
     */
    protected ExportTemporary(Parcel in) {
        item_id = in.readString();
        item_subid = in.readString();
        barcode = in.readString();
        goodsname = in.readString();
        goodsPY = in.readString();
        unit = in.readString();
        product_area = in.readString();
        spec = in.readString();
        supcust_no = in.readString();
        supcust_name = in.readString();
        item_brand_no = in.readString();
        item_brand_name = in.readString();
        item_clsname = in.readString();
        // remark is read right after item_clsname to match its slot in writeToParcel, not its
        // place as the last declared field.
        remark = in.readString();
        // For Long, Double and Integer the Parcel resolves the type from its own tag, and a value
        // written as null is read back as null rather than 0.
        id = (Long) in.readValue(Long.class.getClassLoader());
        unit_factor = (Double) in.readValue(Double.class.getClassLoader());
        count = (Double) in.readValue(Double.class.getClassLoader());
        price = (Double) in.readValue(Double.class.getClassLoader());
        inprice = (Double) in.readValue(Double.class.getClassLoader());
        outprice = (Double) in.readValue(Double.class.getClassLoader());
        outprice2 = (Double) in.readValue(Double.class.getClassLoader());
        vipprice = (Double) in.readValue(Double.class.getClassLoader());
        in_rate = (Double) in.readValue(Double.class.getClassLoader());
        sale_rate = (Double) in.readValue(Double.class.getClassLoader());
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        period = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Writes the fourteen Strings, then id, the nine Doubles and the two Integers; writeString and
     * writeValue both accept null. Example: count 3.0 with price null writes a null marker in the
     * price slot, and the reader restores count 3.0 and price null. flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(item_id);
        dest.writeString(item_subid);
        dest.writeString(barcode);
        dest.writeString(goodsname);
        dest.writeString(goodsPY);
        dest.writeString(unit);
        dest.writeString(product_area);
        dest.writeString(spec);
        dest.writeString(supcust_no);
        dest.writeString(supcust_name);
        dest.writeString(item_brand_no);
        dest.writeString(item_brand_name);
        dest.writeString(item_clsname);
        dest.writeString(remark);
        dest.writeValue(id);
        dest.writeValue(unit_factor);
        dest.writeValue(count);
        dest.writeValue(price);
        dest.writeValue(inprice);
        dest.writeValue(outprice);
        dest.writeValue(outprice2);
        dest.writeValue(vipprice);
        dest.writeValue(in_rate);
        dest.writeValue(sale_rate);
        dest.writeValue(type);
        dest.writeValue(period);
    }

    /**
     * Returning 0 declares that the flattened data holds no file descriptors, which matches the
     * Strings and boxed numbers that are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static CREATOR by name when unparcelling. createFromParcel
     * delegates to the protected Parcel constructor, and newArray returns an array of nulls for
     * the caller to fill.
     */
    public static final Creator<ExportTemporary> CREATOR = new Creator<ExportTemporary>() {
        @Override
        public ExportTemporary createFromParcel(Parcel in) {
            return new ExportTemporary(in);
        }

        @Override
        public ExportTemporary[] newArray(int size) {
            return new ExportTemporary[size];
        }
    };

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao, so a later delete, update or refresh throws DaoException
        // instead of using an old DAO. A non-null session binds the ExportTemporaryDao that those
        // three methods call.
        myDao = daoSession != null ? daoSession.getExportTemporaryDao() : null;
    }

    /**
     * The accessors below read and write fields directly, with no validation. A setter changes
     * only memory until update() runs on an attached entity.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItem_subid() {
        return item_subid;
    }

    public void setItem_subid(String item_subid) {
        this.item_subid = item_subid;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getGoodsPY() {
        return goodsPY;
    }

    public void setGoodsPY(String goodsPY) {
        this.goodsPY = goodsPY;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getProduct_area() {
        return product_area;
    }

    public void setProduct_area(String product_area) {
        this.product_area = product_area;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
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

    public String getItem_brand_no() {
        return item_brand_no;
    }

    public void setItem_brand_no(String item_brand_no) {
        this.item_brand_no = item_brand_no;
    }

    public String getItem_brand_name() {
        return item_brand_name;
    }

    public void setItem_brand_name(String item_brand_name) {
        this.item_brand_name = item_brand_name;
    }

    public String getItem_clsname() {
        return item_clsname;
    }

    public void setItem_clsname(String item_clsname) {
        this.item_clsname = item_clsname;
    }

    public Double getUnit_factor() {
        return unit_factor;
    }

    public void setUnit_factor(Double unit_factor) {
        this.unit_factor = unit_factor;
    }

    public Double getCount() {
        return count;
    }

    public void setCount(Double count) {
        this.count = count;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getInprice() {
        return inprice;
    }

    public void setInprice(Double inprice) {
        this.inprice = inprice;
    }

    public Double getOutprice() {
        return outprice;
    }

    public void setOutprice(Double outprice) {
        this.outprice = outprice;
    }

    public Double getOutprice2() {
        return outprice2;
    }

    public void setOutprice2(Double outprice2) {
        this.outprice2 = outprice2;
    }

    public Double getVipprice() {
        return vipprice;
    }

    public void setVipprice(Double vipprice) {
        this.vipprice = vipprice;
    }

    public Double getIn_rate() {
        return in_rate;
    }

    public void setIn_rate(Double in_rate) {
        this.in_rate = in_rate;
    }

    public Double getSale_rate() {
        return sale_rate;
    }

    public void setSale_rate(Double sale_rate) {
        this.sale_rate = sale_rate;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached an entity context.
     */
    public void delete() {
        // Without this guard the call would dereference a null DAO. An instance from any
        // constructor here, or from CREATOR, has myDao null until __setDaoSession gets a non-null
        // session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached an entity context.
     */
    public void update() {
        // Same guard as delete; on success the DAO receives this instance with whatever field
        // values the setters left on it.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached an entity context.
     */
    public void refresh() {
        // Same guard as delete; refresh has the DAO reload this instance, so values changed
        // locally but not saved may be overwritten.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
