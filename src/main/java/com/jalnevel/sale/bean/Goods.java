/*
 * Holds one product record, shaped so that fastjson can map it, Android can pass it as a Parcel
 * and greenDAO can persist it. It carries codes, names, supplier, brand and category data, several
 * purchase, sale, member and wholesale prices, rates, latest prices, stock and order quantities, a
 * discount and batch dates. Size and Color are to-one relations found from size_no and color_no
 * through the DaoSession given by __setDaoSession, and each is cached beside the key it was loaded
 * for. writeToParcel and the Parcel constructor share one fixed order. delete, update, refresh and
 * the relation getters throw DaoException while no session is attached.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnevel.sale.dao.ColorDao;
import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.dao.SizeDao;

import de.greenrobot.dao.DaoException;

/**
 * Numeric fields are primitives, so an unset price or quantity reads as 0, never null; most of
 * their accessors box and unbox through Double or Integer.
 */
public class Goods implements Parcelable {
    private Long id;
    private String item_id;  //款号
    private String item_subid;
    private String barcode;  //条码
    private String goodsname;
    private String goodsPY;  //拼音简写
    private String unit;
    private String product_area; //产地
    private String spec;
    private String supcust_no;   //供应商编号
    private String supcust_name;  //供应商名称
    private String item_brand_no;
    private String item_brand_name;
    private String item_clsname;   //品类
    private double unit_factor;
    private double inprice;   //进货价
    private double outprice;  //销售价
    private double outprice2; //会员价
    private double pfprice2;
    private double pfprice3;
    private double pfprice4;
    private double pfprice5;
    private double pfprice6;
    private double vipprice;
    private double in_rate;
    private double sale_rate;
    private int type;
    private int period;
    private String remark;  //备注
    //服装商品
    private String size_no;
    private String color_no;
    //品类
    private String item_clsno;
    private String batch_no;
    private String productDate; //生产日期
    private String expireDate;

    private double new_inprice;  //最新进货价
    private double new_outprice; //最新销售价
    private double new_outprice2; //最新会员价
    private double new_vipprice;
    private double price;  //销售额
    /**
     * fastjson maps the JSON key stock_qty onto this field, so JSON carrying stock_qty fills qty
     * and serialized output uses that name.
     */
    @JSONField(name = "stock_qty")
    private double qty;  //销售量

    private double count;  //数量
    private double billCount;  //要货数量
    private String org_code;   //机构编号
    private String branch_no;  //门店编号

    /**
     * Set to 1 by the no-arg and full constructors, but left at 0 by Goods(Long id) and by any
     * Parcel that carried 0.
     */
    private double discount;  //折扣(0~1)
    private double transitPrice;  //过渡价格
    private String optime;

    /**
     * Cached Size object, filled by getSize or setSize and carried through the Parcel along with
     * size__resolvedKey.
     */
    private Size size;

    /**
     * Used to resolve relations.
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient GoodsDao myDao;
    /**
     * The size_no value that size was last resolved for; getSize compares it to size_no by
     * reference and reloads when they differ or when it is null.
     */
    private String size__resolvedKey;

    /**
     * Cached Color object, handled like size but keyed by color_no.
     */
    private Color color;

    /**
     * The color_no value that color was last resolved for, checked by reference in getColor.
     */
    private String color__resolvedKey;

    /**
     * The explicit zeros match Java's defaults for double; discount = 1 is the only assignment
     * that changes a default.
     */
    public Goods() {
        new_inprice = 0;
        new_outprice = 0;
        new_outprice2 = 0;
        new_vipprice = 0;
        price = 0;
        qty = 0;
        count = 0;
        billCount = 0;
        discount = 1;
    }

    /**
     * Sets only id; every number, discount included, stays 0 and every string stays null.
     */
    public Goods(Long id) {
        this.id = id;
    }

    /**
     * vipprice, in_rate and sale_rate arrive as Double and are unboxed into double fields, so
     * passing null for any of them throws NullPointerException. batch_no, productDate, expireDate
     * and optime stay null, and transitPrice stays 0.
     */
    public Goods(Long id, String item_id, String item_subid, String barcode,
                 String goodsname, String goodsPY, String unit, String product_area, String spec, String supcust_no,
                 String supcust_name, String item_brand_no, String item_brand_name, String item_clsname,
                 double unit_factor, double inprice, double outprice, double outprice2, double pfprice2,
                 double pfprice3, double pfprice4, double pfprice5, double pfprice6, Double vipprice,
                 Double in_rate, Double sale_rate, int type, int period, String org_code, String branch_no,
                 String size_no, String color_no, String item_clsno, String remark) {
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
        this.inprice = inprice;
        this.outprice = outprice;
        this.outprice2 = outprice2;
        this.pfprice2 = pfprice2;
        this.pfprice3 = pfprice3;
        this.pfprice4 = pfprice4;
        this.pfprice5 = pfprice5;
        this.pfprice6 = pfprice6;
        this.vipprice = vipprice;
        this.in_rate = in_rate;
        this.sale_rate = sale_rate;
        this.type = type;
        this.period = period;
        this.size_no = size_no;
        this.color_no = color_no;
        this.item_clsno = item_clsno;
        this.remark = remark;
        this.org_code = org_code;
        this.branch_no = branch_no;
        // Latest prices, sales figures and quantities start at 0 and discount at 1, the same as in
        // the no-arg constructor.
        new_inprice = 0;
        new_outprice = 0;
        new_outprice2 = 0;
        new_vipprice = 0;
        price = 0;
        qty = 0;
        count = 0;
        billCount = 0;
        discount = 1;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. id is not in the stream, so a
     * rebuilt copy has a null id, and with no session it cannot use the DAO methods or reload a
     * relation.
     */
    protected Goods(Parcel in) {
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
        unit_factor = in.readDouble();
        inprice = in.readDouble();
        outprice = in.readDouble();
        outprice2 = in.readDouble();
        pfprice2 = in.readDouble();
        pfprice3 = in.readDouble();
        pfprice4 = in.readDouble();
        pfprice5 = in.readDouble();
        pfprice6 = in.readDouble();
        vipprice = in.readDouble();
        new_inprice = in.readDouble();
        new_outprice = in.readDouble();
        new_outprice2 = in.readDouble();
        new_vipprice = in.readDouble();
        in_rate = in.readDouble();
        sale_rate = in.readDouble();
        price = in.readDouble();
        qty = in.readDouble();
        count = in.readDouble();
        billCount = in.readDouble();
        type = in.readInt();
        period = in.readInt();
        remark = in.readString();
        size_no = in.readString();
        color_no = in.readString();
        item_clsno = in.readString();
        batch_no = in.readString();
        productDate = in.readString();
        expireDate = in.readString();
        org_code = in.readString();
        branch_no = in.readString();
        discount = in.readDouble();
        transitPrice = in.readDouble();
        optime = in.readString();
        // readParcelable needs a class loader that can find Size; a null size written by
        // writeParcelable comes back as null.
        size = in.readParcelable(Size.class.getClassLoader());
        size__resolvedKey = in.readString();
        color = in.readParcelable(Color.class.getClassLoader());
        color__resolvedKey = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a Goods from the stream; newArray returns an array
     * of nulls of the given size.
     */
    public static final Creator<Goods> CREATOR = new Creator<Goods>() {
        @Override
        public Goods createFromParcel(Parcel in) {
            return new Goods(in);
        }

        @Override
        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the stream holds only strings, numbers and nested Parcelables, no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with the Parcel constructor. Inserting or moving one
        // line here without the matching change there shifts every later read, so doubles would be
        // read from string slots. id, daoSession and myDao are not written.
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
        dest.writeDouble(unit_factor);
        dest.writeDouble(inprice);
        dest.writeDouble(outprice);
        dest.writeDouble(outprice2);
        dest.writeDouble(pfprice2);
        dest.writeDouble(pfprice3);
        dest.writeDouble(pfprice4);
        dest.writeDouble(pfprice5);
        dest.writeDouble(pfprice6);
        dest.writeDouble(vipprice);
        dest.writeDouble(new_inprice);
        dest.writeDouble(new_outprice);
        dest.writeDouble(new_outprice2);
        dest.writeDouble(new_vipprice);
        dest.writeDouble(in_rate);
        dest.writeDouble(sale_rate);
        dest.writeDouble(price);
        dest.writeDouble(qty);
        dest.writeDouble(count);
        dest.writeDouble(billCount);
        dest.writeInt(type);
        dest.writeInt(period);
        dest.writeString(remark);
        dest.writeString(size_no);
        dest.writeString(color_no);
        dest.writeString(item_clsno);
        dest.writeString(batch_no);
        dest.writeString(productDate);
        dest.writeString(expireDate);
        dest.writeString(org_code);
        dest.writeString(branch_no);
        dest.writeDouble(discount);
        dest.writeDouble(transitPrice);
        dest.writeString(optime);
        // The same flags are passed down to Size and Color; writeParcelable also accepts a null
        // value, which reads back as null.
        dest.writeParcelable(size, flags);
        dest.writeString(size__resolvedKey);
        dest.writeParcelable(color, flags);
        dest.writeString(color__resolvedKey);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The relation getters use daoSession and the DAO methods use myDao, so both depend on
        // this call; a null argument detaches the entity again.
        myDao = daoSession != null ? daoSession.getGoodsDao() : null;
    }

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

    /**
     * Getters return boxed values of primitive fields and setters unbox their argument, so
     * setUnit_factor(null), like any Double setter here, throws NullPointerException.
     */
    public Double getUnit_factor() {
        return unit_factor;
    }

    public void setUnit_factor(Double unit_factor) {
        this.unit_factor = unit_factor;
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

    public Double getPfprice2() {
        return pfprice2;
    }

    public void setPfprice2(Double pfprice2) {
        this.pfprice2 = pfprice2;
    }

    public Double getPfprice3() {
        return pfprice3;
    }

    public void setPfprice3(Double pfprice3) {
        this.pfprice3 = pfprice3;
    }

    public Double getPfprice4() {
        return pfprice4;
    }

    public void setPfprice4(Double pfprice4) {
        this.pfprice4 = pfprice4;
    }

    public Double getPfprice5() {
        return pfprice5;
    }

    public void setPfprice5(Double pfprice5) {
        this.pfprice5 = pfprice5;
    }

    public Double getPfprice6() {
        return pfprice6;
    }

    public void setPfprice6(Double pfprice6) {
        this.pfprice6 = pfprice6;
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
     * type and period are int fields exposed as Integer, so the getter never returns null and
     * setType(null) throws NullPointerException.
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

    public String getSize_no() {
        return size_no;
    }

    public void setSize_no(String size_no) {
        this.size_no = size_no;
    }

    public String getColor_no() {
        return color_no;
    }

    public void setColor_no(String color_no) {
        this.color_no = color_no;
    }

    public String getItem_clsno() {
        return item_clsno;
    }

    public void setItem_clsno(String item_clsno) {
        this.item_clsno = item_clsno;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBatch_no() {
        return batch_no;
    }

    public void setBatch_no(String batch_no) {
        this.batch_no = batch_no;
    }

    public String getProductDate() {
        return productDate;
    }

    public void setProductDate(String productDate) {
        this.productDate = productDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public Double getNew_inprice() {
        return new_inprice;
    }

    public void setNew_inprice(Double new_inprice) {
        this.new_inprice = new_inprice;
    }

    public Double getNew_outprice() {
        return new_outprice;
    }

    public void setNew_outprice(Double new_outprice) {
        this.new_outprice = new_outprice;
    }

    public Double getNew_outprice2() {
        return new_outprice2;
    }

    public void setNew_outprice2(Double new_outprice2) {
        this.new_outprice2 = new_outprice2;
    }

    public Double getNew_vipprice() {
        return new_vipprice;
    }

    public void setNew_vipprice(Double new_vipprice) {
        this.new_vipprice = new_vipprice;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getQty() {
        return qty;
    }

    public void setQty(Double qty) {
        this.qty = qty;
    }

    /**
     * count, billCount, discount and transitPrice use primitive double accessors, unlike the boxed
     * Double accessors above.
     */
    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public double getBillCount() {
        return billCount;
    }

    public void setBillCount(double billCount) {
        this.billCount = billCount;
    }

    public String getOrg_code() {
        return org_code;
    }

    public void setOrg_code(String org_code) {
        this.org_code = org_code;
    }

    public String getBranch_no() {
        return branch_no;
    }

    public void setBranch_no(String branch_no) {
        this.branch_no = branch_no;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getTransitPrice() {
        return transitPrice;
    }

    public void setTransitPrice(double transitPrice) {
        this.transitPrice = transitPrice;
    }

    public String getOptime() {
        return optime;
    }

    public void setOptime(String optime) {
        this.optime = optime;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Size getSize() {
        // Returns the cached size while size__resolvedKey is the very same String object as
        // size_no; otherwise it needs an attached session and loads by key. A null size_no always
        // fails the first test, so each such call goes back to the DAO.
        String __key = this.size_no;
        if (size__resolvedKey == null || size__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SizeDao targetDao = daoSession.getSizeDao();
            // The load runs outside the lock, so two threads can both load before either stores
            // its result.
            Size sizeNew = targetDao.load(__key);
            // Storing the object and its key under one lock, the same one setSize takes, keeps
            // writers from interleaving the pair.
            synchronized (this) {
                size = sizeNew;
                size__resolvedKey = __key;
            }
        }
        return size;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void setSize(Size size) {
        // size_no is taken from the given Size and also becomes the resolved key, so the next
        // getSize returns this object without a load unless that key is null. A null size clears
        // size_no, and the next getSize then calls the DAO.
        synchronized (this) {
            this.size = size;
            size_no = size == null ? null : size.getSize_no();
            size__resolvedKey = size_no;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Color getColor() {
        // Works like getSize: it reuses color only while color__resolvedKey is the same String
        // object as color_no, and otherwise requires a session and loads through ColorDao outside
        // the lock.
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

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void setColor(Color color) {
        // Like setSize: color_no and the resolved key both come from the given Color, or become
        // null when it is null.
        synchronized (this) {
            this.color = color;
            color_no = color == null ? null : color.getColor_no();
            color__resolvedKey = color_no;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Fails fast with a DaoException when __setDaoSession has not been called or was given
        // null.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        // Writes the current field values back to this entity's stored row.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        // Overwrites the in-memory fields with the stored values, discarding unsaved changes.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public String toString() {
        // Lists the catalogue fields through batch_no only. id, latest prices, price, qty, count,
        // billCount, discount, transitPrice, the dates, org_code, branch_no, optime and the
        // relations are left out.
        return "Goods{" +
                "item_id='" + item_id + '\'' +
                ", item_subid='" + item_subid + '\'' +
                ", barcode='" + barcode + '\'' +
                ", goodsname='" + goodsname + '\'' +
                ", goodsPY='" + goodsPY + '\'' +
                ", unit='" + unit + '\'' +
                ", product_area='" + product_area + '\'' +
                ", spec='" + spec + '\'' +
                ", supcust_no='" + supcust_no + '\'' +
                ", supcust_name='" + supcust_name + '\'' +
                ", item_brand_no='" + item_brand_no + '\'' +
                ", item_brand_name='" + item_brand_name + '\'' +
                ", item_clsname='" + item_clsname + '\'' +
                ", unit_factor=" + unit_factor +
                ", inprice=" + inprice +
                ", outprice=" + outprice +
                ", outprice2=" + outprice2 +
                ", pfprice2=" + pfprice2 +
                ", pfprice3=" + pfprice3 +
                ", pfprice4=" + pfprice4 +
                ", pfprice5=" + pfprice5 +
                ", pfprice6=" + pfprice6 +
                ", vipprice=" + vipprice +
                ", in_rate=" + in_rate +
                ", sale_rate=" + sale_rate +
                ", type=" + type +
                ", period=" + period +
                ", size_no='" + size_no + '\'' +
                ", color_no='" + color_no + '\'' +
                ", item_clsno='" + item_clsno + '\'' +
                ", remark='" + remark + '\'' +
                ", batch_no='" + batch_no + '\'' +
                '}';
    }
}
