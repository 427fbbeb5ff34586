/*
 * Stores a record of twenty-six fields (a Long key, fourteen strings, nine doubles and two ints)
 * for passing between Android components and persisting through greenDAO. The public accessors
 * expose the numbers as Double and Integer while the fields are primitive, so values box on the
 * way out and unbox on the way in, and a null argument throws NullPointerException. writeToParcel
 * and the Parcel constructor must agree on one fixed sequence of typed values. The delete, update
 * and refresh methods need a DAO attached first through __setDaoSession.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.dao.TemporaryDao;

import de.greenrobot.dao.DaoException;

public class Temporary implements Parcelable {

    /**
     * Boxed, so unlike the numeric fields below it can be null; the no-argument constructor leaves
     * it null.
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
     * Primitive, so it can never hold null and defaults to 0.0; the same holds for the other
     * doubles and for the two ints, which default to 0.
     */
    private double unit_factor;
    private double count;
    private double price;
    private double inprice;
    private double outprice;
    private double outprice2;
    private double vipprice;
    private double in_rate;
    private double sale_rate;
    private int type;
    private int period;
    private String remark;
    /**
     * Set only by __setDaoSession and never parceled, so an object rebuilt from a parcel starts
     * detached.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TemporaryDao myDao;

    /**
     * Leaves id null, every string null and every number 0.
     */
    public Temporary() {
    }

    /**
     * Only the key is set; the rest keep their defaults of null strings and zero numbers.
     */
    public Temporary(Long id) {
        this.id = id;
    }

    /**
     * Each Double and Integer argument is unboxed into a primitive field, so a null one throws
     * NullPointerException at its assignment, with the fields before it already set. For example,
     * count = null fails after id through unit_factor are stored.
     */
    public Temporary(Long id, String item_id, String item_subid, String barcode, String goodsname, String goodsPY, String unit, String product_area, String spec, String supcust_no, String supcust_name, String item_brand_no, String item_brand_name, String item_clsname, Double unit_factor, Double count, Double price, Double inprice, Double outprice, Double outprice2, Double vipprice, Double in_rate, Double sale_rate, Integer type, Integer period, String remark) {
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
     * Reads thirteen strings, nine doubles, two ints and a final string, the exact typed sequence
     * writeToParcel emits. A Parcel stores no field names or types, so a reorder or type change on
     * one side misaligns every value after it.
     */
    protected Temporary(Parcel in) {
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
        // From here the reads switch to doubles; reading a double where a string was written would
        // misinterpret the bytes and shift everything that follows.
        unit_factor = in.readDouble();
        count = in.readDouble();
        price = in.readDouble();
        inprice = in.readDouble();
        outprice = in.readDouble();
        outprice2 = in.readDouble();
        vipprice = in.readDouble();
        in_rate = in.readDouble();
        sale_rate = in.readDouble();
        // Two ints follow the doubles, then remark as the last string.
        type = in.readInt();
        period = in.readInt();
        remark = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a Temporary from an Intent or Bundle; newArray
     * only allocates an array of nulls.
     */
    public static final Creator<Temporary> CREATOR = new Creator<Temporary>() {
        @Override
        public Temporary createFromParcel(Parcel in) {
            return new Temporary(in);
        }

        @Override
        public Temporary[] newArray(int size) {
            return new Temporary[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel,int i ){
        // Mirrors the Parcel constructor's read order, so editing one without the other corrupts
        // every field after the change. Null strings are written as null and come back as null.
        parcel.writeString(item_id);
        parcel.writeString(item_subid);
        parcel.writeString(barcode);
        parcel.writeString(goodsname);
        parcel.writeString(goodsPY);
        parcel.writeString(unit);
        parcel.writeString(product_area);
        parcel.writeString(spec);
        parcel.writeString(supcust_no);
        parcel.writeString(supcust_name);
        parcel.writeString(item_brand_no);
        parcel.writeString(item_brand_name);
        parcel.writeString(item_clsname);
        // Doubles are written straight from the primitive fields, so no null can arise here.
        parcel.writeDouble(unit_factor);
        parcel.writeDouble(count);
        parcel.writeDouble(price);
        parcel.writeDouble(inprice);
        parcel.writeDouble(outprice);
        parcel.writeDouble(outprice2);
        parcel.writeDouble(vipprice);
        parcel.writeDouble(in_rate);
        parcel.writeDouble(sale_rate);
        parcel.writeInt(type);
        parcel.writeInt(period);
        parcel.writeString(remark);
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
        // A null session detaches the entity by clearing myDao, after which delete, update and
        // refresh throw DaoException.
        myDao = daoSession != null ? daoSession.getTemporaryDao() : null;
    }

    public Long getId() {
        return id;
    }

    /**
     * Takes a Long, so unlike the numeric setters this accepts null without throwing.
     */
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

    /**
     * Autoboxes the primitive, so it never returns null and an unset value reads back as 0.0;
     * every Double and Integer getter here works the same way.
     */
    public Double getUnit_factor() {
        return unit_factor;
    }

    /**
     * Auto-unboxes the argument, so passing null throws NullPointerException; every Double and
     * Integer setter below behaves the same.
     */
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

    /**
     * type and period are ints underneath, so the Integer result is never null and an unset value
     * reads as 0.
     */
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

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is null until __setDaoSession receives a non-null session, and it stays null after
        // a round trip through a parcel.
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
        // Reloads every field from the stored row, overwriting changes made through the setters
        // that were not yet saved.
        myDao.refresh(this);
    }

}
