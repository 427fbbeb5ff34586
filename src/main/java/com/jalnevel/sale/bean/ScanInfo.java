/*
 * Holds one bill or scan record: its type, warehouses, item, operator, member and supplier codes
 * and names, quantities, several price tiers with their new values, times and upload fields. It is
 * a greenDAO entity that can also be passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel carry the fields in one fixed order, and CREATOR connects them for
 * the platform. __setDaoSession attaches the object to a DaoSession and caches its ScanInfoDao,
 * which delete, update and refresh require. Numeric fields are primitives, so their accessors box
 * and unbox across Integer and Double.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.dao.ScanInfoDao;

import de.greenrobot.dao.DaoException;

/**
 * nID            实体主键
 * type 单据类型   1 调拨单    2 扫条码    3退货    4   补货   5 盘点    6  盘点复核
 * pay_type 支付方式 ：1现金  2支付宝  3银联   4微信  5  赠送  	只针对 单据类型 3 退货
 * pay_name 支付名称
 * sheet_no 加单号（循环加）id
 * voucher_no 加单号（循环加）id
 * branch_no_in 调入仓库
 * branch_no_out 调出仓库
 * branch_name_in 调入仓库名
 * branch_name_out 调出仓库名
 * item_id 货号
 * oper_id 业务员编码
 * oper_name 业务员名称
 * user_no 操作员编号
 * user_name 操作员姓名
 * vips_no 会员
 * vips_name 会员名称
 * barcode 条码
 * goodsname 品名
 * supcust_no 供应商编码
 * supcust_name 供应商名称
 * supcust_linkman 供应商联系人
 * unit 单位
 * qty 单据数量和盘点数量，数量
 * price 零售价含税,没价格时为进货价
 * revenuemoney 零售金额
 * unit_factor 单位换算 默认为 1
 * qty2 辅助数量	默认为qty
 * inprice 进货价入出库价，含税
 * outprice 零售价,不含税
 * outprice2 	批发价，不含税
 * vipprice 会员价，不含税
 * new_inprice 新进货价        盘点盈亏： inprice - new_inprice
 * new_outprice 新零售价        outprice - new_outprice
 * new_outprice2 	新批发价     outprice2 - new_outprice2
 * new_vipprice 	新会员价     vipprice - new_vipprice
 * insertStatus 数据是否存入     0 未开始  1 插入成功  2 正在打印条码（4次取消）3 打印成功
 * paytime 出库单的时间
 * optime 操作时间
 * machine 存机器名称
 * productDate 生产日期
 * expireDate  有效期
 * size_no 尺码id
 * color_no     色码id
 * batch_no         批次号
 * channel             渠道
 * nSerial           流水号
 * result                扫包结果（接受结果 ,0 上传成功,-1 扫包失败）
 * encrypt   扫包加密
 * */
public class ScanInfo implements Parcelable{
    /**
     * Entity key, kept as a boxed Long so it can hold null; the numeric fields below are
     * primitives and start at 0 after the no-argument constructor.
     */
    private Long nID;
    private int type;
    private String pay_type;
    private String pay_name;
    private String sheet_no;
    private String voucher_no;
    private String branch_no_in;
    private String branch_no_out;
    private String branch_name_in;
    private String branch_name_out;
    private String item_id;
    private String oper_id;
    private String oper_name;
    private String user_no;
    private String user_name;
    private String vips_no;
    private String vips_name;
    private String barcode;
    private String goodsname;
    private String supcust_no;
    private String supcust_name;
    private String supcust_linkman;
    private String unit;
    /**
     * Quantities and prices are primitive doubles, so an unset value reads as 0.0 rather than
     * null, and every boxed setter argument for them must be non-null.
     */
    private double qty;
    private double price;
    private double revenuemoney;
    private double unit_factor;
    private double qty2;
    private double inprice;
    private double outprice;
    private double outprice2;
    private double vipprice;
    private double new_inprice;
    private double new_outprice;
    private double new_outprice2;
    private double new_vipprice;
    /**
     * Starts at 0 after the no-argument constructor, which is the first status code listed in the
     * class comment.
     */
    private int insertStatus;
    private String paytime;
    private String optime;
    private String machine;
    private String productDate;
    private String expireDate;
    private String size_no;
    private String color_no;
    private String batch_no;
    /**
     * channel and nSerial are primitive ints, so an unset value reads as 0 and cannot be told
     * apart from a real 0.
     */
    private int channel;
    private int nSerial;
    private String result;
    /**
     * Like paytime and optime, these times are held as plain Strings; nothing here parses them or
     * checks their format.
     */
    private String ptime;
    private String otime;
    private String encrypt;
    private String spec;
    private String remark;
    private String remark2;
    private String item_subid;

    /**
     * Leaves every String and the key null and every number 0; callers fill the record through the
     * setters.
     */
    public ScanInfo(){}

    /**
     * Sets only the key; every other field keeps its default, so insertStatus and type are both 0.
     */
    public ScanInfo(Long nID) {
        this.nID = nID;
    }

    /**
     * Rebuilds an object from a Parcel by reading in exactly the order writeToParcel writes: type,
     * then the strings up to unit, the doubles qty through new_vipprice, insertStatus, more
     * strings, channel and nSerial, and the rest up to item_subid. Parcel reads are positional.
     * Changing one side without the other shifts every later value, for example a string read
     * where a double was written. The transient DAO references are not read, so the rebuilt object
     * is detached until __setDaoSession is called.
     */
    protected ScanInfo(Parcel in){
        type = in.readInt();
        pay_type = in.readString();
        pay_name = in.readString();
        sheet_no = in.readString();
        voucher_no = in.readString();
        branch_no_in = in.readString();
        branch_no_out = in.readString();
        branch_name_in = in.readString();
        branch_name_out = in.readString();
        item_id = in.readString();
        oper_id = in.readString();
        oper_name = in.readString();
        user_no = in.readString();
        user_name = in.readString();
        vips_no = in.readString();
        vips_name = in.readString();
        barcode = in.readString();
        goodsname = in.readString();
        supcust_no = in.readString();
        supcust_name = in.readString();
        supcust_linkman = in.readString();
        unit = in.readString();
        qty = in.readDouble();
        price = in.readDouble();
        revenuemoney = in.readDouble();
        unit_factor = in.readDouble();
        qty2 = in.readDouble();
        inprice = in.readDouble();
        outprice = in.readDouble();
        outprice2 = in.readDouble();
        vipprice = in.readDouble();
        new_inprice = in.readDouble();
        new_outprice = in.readDouble();
        new_outprice2 = in.readDouble();
        new_vipprice = in.readDouble();
        // insertStatus sits between new_vipprice and paytime in both read and write; the int,
        // double and string blocks must keep these boundaries.
        insertStatus = in.readInt();
        paytime = in.readString();
        optime = in.readString();
        machine = in.readString();
        productDate = in.readString();
        expireDate = in.readString();
        size_no = in.readString();
        color_no = in.readString();
        batch_no = in.readString();
        channel = in.readInt();
        nSerial = in.readInt();
        result = in.readString();
        ptime = in.readString();
        otime = in.readString();
        encrypt = in.readString();
        spec = in.readString();
        remark = in.readString();
        remark2 = in.readString();
        item_subid = in.readString();
    }

    public String getRemark2() {
        return remark2;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    public String getItem_subid() {
        return item_subid;
    }

    public void setItem_subid(String item_subid) {
        this.item_subid = item_subid;
    }

    /**
     * Writes the fields in the same sequence the Parcel constructor reads them. flags goes unused
     * because no nested Parcelable is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(pay_type);
        dest.writeString(pay_name);
        dest.writeString(sheet_no);
        dest.writeString(voucher_no);
        dest.writeString(branch_no_in);
        dest.writeString(branch_no_out);
        dest.writeString(branch_name_in);
        dest.writeString(branch_name_out);
        dest.writeString(item_id);
        dest.writeString(oper_id);
        dest.writeString(oper_name);
        dest.writeString(user_no);
        dest.writeString(user_name);
        dest.writeString(vips_no);
        dest.writeString(vips_name);
        dest.writeString(barcode);
        dest.writeString(goodsname);
        dest.writeString(supcust_no);
        dest.writeString(supcust_name);
        dest.writeString(supcust_linkman);
        dest.writeString(unit);
        dest.writeDouble(qty);
        dest.writeDouble(price);
        dest.writeDouble(revenuemoney);
        dest.writeDouble(unit_factor);
        dest.writeDouble(qty2);
        dest.writeDouble(inprice);
        dest.writeDouble(outprice);
        dest.writeDouble(outprice2);
        dest.writeDouble(vipprice);
        dest.writeDouble(new_inprice);
        dest.writeDouble(new_outprice);
        dest.writeDouble(new_outprice2);
        dest.writeDouble(new_vipprice);
        // Each int and double is written as a raw primitive, so the values always come back as
        // numbers; only the Strings can round-trip a null.
        dest.writeInt(insertStatus);
        dest.writeString(paytime);
        dest.writeString(optime);
        dest.writeString(machine);
        dest.writeString(productDate);
        dest.writeString(expireDate);
        dest.writeString(size_no);
        dest.writeString(color_no);
        dest.writeString(batch_no);
        dest.writeInt(channel);
        dest.writeInt(nSerial);
        dest.writeString(result);
        dest.writeString(ptime);
        dest.writeString(otime);
        dest.writeString(encrypt);
        dest.writeString(spec);
        dest.writeString(remark);
        dest.writeString(remark2);
        dest.writeString(item_subid);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static factory that Parcelable requires: the platform calls createFromParcel to rebuild one
     * object and newArray to allocate a typed array when reading lists or arrays of them.
     */
    public static final Creator<ScanInfo> CREATOR = new Creator<ScanInfo>() {
        @Override
        public ScanInfo createFromParcel(Parcel in) {
            return new ScanInfo(in);
        }

        @Override
        public ScanInfo[] newArray(int size) {
            return new ScanInfo[size];
        }
    };

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Stores the session and takes myDao from it. Passing null clears both, after which
        // delete, update and refresh throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getScanInfoDao() : null;
    }
    /**
     * Copies each parameter into its field one to one. The Integer and Double parameters are
     * unboxed into primitive fields, so a null for any of them, e.g. qty or insertStatus, throws
     * NullPointerException. nID and the String parameters may be null.
     */
    public ScanInfo(Long nID, Integer type, String pay_type, String pay_name,
            String sheet_no, String voucher_no, String branch_no_in,
            String branch_no_out, String branch_name_in, String branch_name_out,
            String item_id, String oper_id, String oper_name, String user_no,
            String user_name, String vips_no, String vips_name, String barcode,
            String goodsname, String supcust_no, String supcust_name,
            String supcust_linkman, String unit, Double qty, Double price,
            Double revenuemoney, Double unit_factor, Double qty2, Double inprice,
            Double outprice, Double outprice2, Double vipprice, Double new_inprice,
            Double new_outprice, Double new_outprice2, Double new_vipprice,
            Integer insertStatus, String paytime, String optime, String machine,
            String productDate, String expireDate, String size_no, String color_no,
            String batch_no, Integer channel, Integer nSerial, String result,
            String ptime, String otime, String encrypt, String remark,
            String remark2, String item_subid) {
        this.nID = nID;
        this.type = type;
        this.pay_type = pay_type;
        this.pay_name = pay_name;
        this.sheet_no = sheet_no;
        this.voucher_no = voucher_no;
        this.branch_no_in = branch_no_in;
        this.branch_no_out = branch_no_out;
        this.branch_name_in = branch_name_in;
        this.branch_name_out = branch_name_out;
        this.item_id = item_id;
        this.oper_id = oper_id;
        this.oper_name = oper_name;
        this.user_no = user_no;
        this.user_name = user_name;
        this.vips_no = vips_no;
        this.vips_name = vips_name;
        this.barcode = barcode;
        this.goodsname = goodsname;
        this.supcust_no = supcust_no;
        this.supcust_name = supcust_name;
        this.supcust_linkman = supcust_linkman;
        this.unit = unit;
        this.qty = qty;
        this.price = price;
        this.revenuemoney = revenuemoney;
        this.unit_factor = unit_factor;
        this.qty2 = qty2;
        this.inprice = inprice;
        this.outprice = outprice;
        this.outprice2 = outprice2;
        this.vipprice = vipprice;
        this.new_inprice = new_inprice;
        this.new_outprice = new_outprice;
        this.new_outprice2 = new_outprice2;
        this.new_vipprice = new_vipprice;
        this.insertStatus = insertStatus;
        this.paytime = paytime;
        this.optime = optime;
        this.machine = machine;
        this.productDate = productDate;
        this.expireDate = expireDate;
        this.size_no = size_no;
        this.color_no = color_no;
        this.batch_no = batch_no;
        this.channel = channel;
        this.nSerial = nSerial;
        this.result = result;
        this.ptime = ptime;
        this.otime = otime;
        this.encrypt = encrypt;
        this.remark = remark;
        this.remark2 = remark2;
        this.item_subid = item_subid;
    }
    /**
     * Returns the key as stored, which can be null for an object built without one.
     */
    public Long getNID() {
        return this.nID;
    }
    public void setNID(Long nID) {
        this.nID = nID;
    }
    /**
     * Boxes the primitive type, so this never returns null; an unset type reads as 0.
     */
    public Integer getType() {
        return this.type;
    }
    /**
     * Unboxes the argument, so passing null throws NullPointerException instead of clearing the
     * value.
     */
    public void setType(Integer type) {
        this.type = type;
    }
    public String getPay_type() {
        return this.pay_type;
    }
    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }
    public String getPay_name() {
        return this.pay_name;
    }
    public void setPay_name(String pay_name) {
        this.pay_name = pay_name;
    }
    public String getSheet_no() {
        return this.sheet_no;
    }
    public void setSheet_no(String sheet_no) {
        this.sheet_no = sheet_no;
    }
    public String getVoucher_no() {
        return this.voucher_no;
    }
    public void setVoucher_no(String voucher_no) {
        this.voucher_no = voucher_no;
    }
    public String getBranch_no_in() {
        return this.branch_no_in;
    }
    public void setBranch_no_in(String branch_no_in) {
        this.branch_no_in = branch_no_in;
    }
    public String getBranch_no_out() {
        return this.branch_no_out;
    }
    public void setBranch_no_out(String branch_no_out) {
        this.branch_no_out = branch_no_out;
    }
    public String getBranch_name_in() {
        return this.branch_name_in;
    }
    public void setBranch_name_in(String branch_name_in) {
        this.branch_name_in = branch_name_in;
    }
    public String getBranch_name_out() {
        return this.branch_name_out;
    }
    public void setBranch_name_out(String branch_name_out) {
        this.branch_name_out = branch_name_out;
    }
    public String getItem_id() {
        return this.item_id;
    }
    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }
    public String getOper_id() {
        return this.oper_id;
    }
    public void setOper_id(String oper_id) {
        this.oper_id = oper_id;
    }
    public String getOper_name() {
        return this.oper_name;
    }
    public void setOper_name(String oper_name) {
        this.oper_name = oper_name;
    }
    public String getUser_no() {
        return this.user_no;
    }
    public void setUser_no(String user_no) {
        this.user_no = user_no;
    }
    public String getUser_name() {
        return this.user_name;
    }
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
    public String getVips_no() {
        return this.vips_no;
    }
    public void setVips_no(String vips_no) {
        this.vips_no = vips_no;
    }
    public String getVips_name() {
        return this.vips_name;
    }
    public void setVips_name(String vips_name) {
        this.vips_name = vips_name;
    }
    public String getBarcode() {
        return this.barcode;
    }
    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
    public String getGoodsname() {
        return this.goodsname;
    }
    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }
    public String getSupcust_no() {
        return this.supcust_no;
    }
    public void setSupcust_no(String supcust_no) {
        this.supcust_no = supcust_no;
    }
    public String getSupcust_name() {
        return this.supcust_name;
    }
    public void setSupcust_name(String supcust_name) {
        this.supcust_name = supcust_name;
    }
    public String getSupcust_linkman() {
        return this.supcust_linkman;
    }
    public void setSupcust_linkman(String supcust_linkman) {
        this.supcust_linkman = supcust_linkman;
    }
    public String getUnit() {
        return this.unit;
    }
    public void setUnit(String unit) {
        this.unit = unit;
    }
    /**
     * Boxes the primitive quantity; the result is never null and is 0.0 when unset.
     */
    public Double getQty() {
        return this.qty;
    }
    /**
     * Unboxes into the primitive field; a null argument throws NullPointerException.
     */
    public void setQty(Double qty) {
        this.qty = qty;
    }
    public Double getPrice() {
        return this.price;
    }
    public void setPrice(Double price) {
        this.price = price;
    }
    public Double getRevenuemoney() {
        return this.revenuemoney;
    }
    public void setRevenuemoney(Double revenuemoney) {
        this.revenuemoney = revenuemoney;
    }
    public Double getUnit_factor() {
        return this.unit_factor;
    }
    public void setUnit_factor(Double unit_factor) {
        this.unit_factor = unit_factor;
    }
    public Double getQty2() {
        return this.qty2;
    }
    public void setQty2(Double qty2) {
        this.qty2 = qty2;
    }
    public Double getInprice() {
        return this.inprice;
    }
    public void setInprice(Double inprice) {
        this.inprice = inprice;
    }
    public Double getOutprice() {
        return this.outprice;
    }
    public void setOutprice(Double outprice) {
        this.outprice = outprice;
    }
    public Double getOutprice2() {
        return this.outprice2;
    }
    public void setOutprice2(Double outprice2) {
        this.outprice2 = outprice2;
    }
    public Double getVipprice() {
        return this.vipprice;
    }
    public void setVipprice(Double vipprice) {
        this.vipprice = vipprice;
    }
    public Double getNew_inprice() {
        return this.new_inprice;
    }
    public void setNew_inprice(Double new_inprice) {
        this.new_inprice = new_inprice;
    }
    public Double getNew_outprice() {
        return this.new_outprice;
    }
    public void setNew_outprice(Double new_outprice) {
        this.new_outprice = new_outprice;
    }
    public Double getNew_outprice2() {
        return this.new_outprice2;
    }
    public void setNew_outprice2(Double new_outprice2) {
        this.new_outprice2 = new_outprice2;
    }
    public Double getNew_vipprice() {
        return this.new_vipprice;
    }
    public void setNew_vipprice(Double new_vipprice) {
        this.new_vipprice = new_vipprice;
    }
    /**
     * Boxes the status int; an unset record reports 0.
     */
    public Integer getInsertStatus() {
        return this.insertStatus;
    }
    /**
     * Status codes are stored as given; nothing here checks them against the codes listed in the
     * class comment.
     */
    public void setInsertStatus(Integer insertStatus) {
        this.insertStatus = insertStatus;
    }
    public String getPaytime() {
        return this.paytime;
    }
    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }
    public String getOptime() {
        return this.optime;
    }
    public void setOptime(String optime) {
        this.optime = optime;
    }
    public String getMachine() {
        return this.machine;
    }
    public void setMachine(String machine) {
        this.machine = machine;
    }
    public String getProductDate() {
        return this.productDate;
    }
    public void setProductDate(String productDate) {
        this.productDate = productDate;
    }
    public String getExpireDate() {
        return this.expireDate;
    }
    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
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
    /**
     * Boxed from the primitive field, never null.
     */
    public Integer getChannel() {
        return this.channel;
    }
    public void setChannel(Integer channel) {
        this.channel = channel;
    }
    /**
     * Boxed from the primitive serial field, never null; 0 when unset.
     */
    public Integer getNSerial() {
        return this.nSerial;
    }
    /**
     * Unboxes into the int field; null throws NullPointerException.
     */
    public void setNSerial(Integer nSerial) {
        this.nSerial = nSerial;
    }
    public String getResult() {
        return this.result;
    }
    public void setResult(String result) {
        this.result = result;
    }
    public String getPtime() {
        return this.ptime;
    }
    public void setPtime(String ptime) {
        this.ptime = ptime;
    }
    public String getOtime() {
        return this.otime;
    }
    public void setOtime(String otime) {
        this.otime = otime;
    }
    public String getEncrypt() {
        return this.encrypt;
    }
    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }
    public String getSpec() {
        return this.spec;
    }
    public void setSpec(String spec) {
        this.spec = spec;
    }
    public String getRemark() {
        return this.remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ScanInfoDao myDao;

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an object made by a constructor or read from a
        // Parcel fails here until it is attached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Same attachment check as delete; the write goes through the cached ScanInfoDao for this
        // object's key.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // Reloads this object's fields from the database through the DAO, overwriting any unsaved
        // changes; it needs attachment just as delete and update do.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
