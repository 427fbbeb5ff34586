/*
 * Holds one goods line of a transfer document as a greenDAO entity that can also be passed between
 * Android components as a Parcelable. Instances are filled through the full constructor, the
 * setters or the Parcel constructor. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order. copyTransferItem builds a detached duplicate of another item. Once a
 * DaoSession is attached through __setDaoSession, delete, update and refresh act on the matching
 * row through the held DAO. None of the constructors or the parcel fills the three OLD-prefixed
 * fields; only their setters and copyTransferItem do.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.dao.TransferItemDao;

import de.greenrobot.dao.DaoException;

/**
 * 调拨的商品
 */
public class TransferItem implements Parcelable {
    /**
     * Row key the DAO uses for update, delete and refresh. It is not written to the parcel, so an
     * item rebuilt from a parcel has a null id.
     */
    private Long id;
    /**
     * 商品序列
     */
    private String GoodsID;
    /**
     * 商品条码
     */
    private String BarCode;
    /**
     * 商品名称
     */
    private String Name;
    /**
     * 商品售价
     */
    private Double Price;
    /**
     * 商品规格
     */
    private String Specification;
    /**
     * 订货数量
     */
    private Double OrderQty;
    /**
     * 配送数量
     */
    private Double SendQty;
    /**
     * 请货数量
     */
    private Double RecQty;
    /**
     * 采购价
     */
    private Double BuyPrice;
    /**
     * 成本价
     */
    private Double StockPrice;
    /**
     * 实配数量
     */
    private Double AQty;
    /**
     * 扫描数量
     */
    private Integer ScanQty;
    /**
     * 备注
     */
    private String Memo;
    /**
     * 商品状态/是否参加促销
     */
    private Integer PromFlag;

    /**
     * 仓库序列
     */
    private String StoreID;

    /**
     * 单据序号
     */
    private String ReceiptNO;

    /**
     * 操作序号
     */
    private String CounterNO;
    /**
     * 记录状态(是否上传)
     */
    private Boolean IsUpload;
    /**
     * 是否锁定
     */
    private Boolean IsVerify;

    /**
     * 标准库存
     */
    private Double StockQty;

    private Integer Type;

    private String CreateDate;

    private String ValidDate;

    private Integer PropertyFlag;

    /**
     * Set only through setters. copyTransferItem carries OLDScanQty over, but not OLDCounterNO or
     * OLDValidDate.
     */
    private Integer OLDScanQty;
    private String OLDCounterNO;
    private String OLDValidDate;

    /**
     * Sets every field except the three OLD fields and the DAO references, which stay null until
     * set or attached.
     */
    public TransferItem(Long id, String goods_id, String barcode, String name,
                        Double price, String specification, Double orderQty, Double sendQty,
                        Double recQty, Double buyPrice, Double stockPrice, Double aQty,
                        Integer scanQty, String memo, Integer prom_flag, String store_id,
                        String receipt_no, String counter_no, Boolean upload, Boolean verify,
                        Double stockQty, Integer type, String createDate, String validDate,
                        Integer propertyFlag) {
        this.id = id;
        this.GoodsID = goods_id;
        BarCode = barcode;
        Name = name;
        Price = price;
        Specification = specification;
        OrderQty = orderQty;
        SendQty = sendQty;
        RecQty = recQty;
        BuyPrice = buyPrice;
        StockPrice = stockPrice;
        AQty = aQty;
        ScanQty = scanQty;
        Memo = memo;
        PromFlag = prom_flag;
        StoreID = store_id;
        ReceiptNO = receipt_no;
        CounterNO = counter_no;
        IsUpload = upload;
        IsVerify = verify;
        StockQty = stockQty;
        Type = type;
        CreateDate = createDate;
        ValidDate = validDate;
        PropertyFlag = propertyFlag;
    }

    /**
     * Leaves every field null. copyTransferItem starts from this and then fills fields one by one
     * through setters.
     */
    public TransferItem() {
    }

    public TransferItem(Long id) {
        this.id = id;
    }

    /**
     * Rebuilds an item from a parcel written by writeToParcel, reading fields in exactly the order
     * they were written; moving one read or write shifts every later value into the wrong field.
     * The fields id, IsUpload, IsVerify and the OLD fields are not in the parcel and stay null. A
     * numeric field that was null on the sender comes back as 0.
     */
    protected TransferItem(Parcel in) {
        GoodsID = in.readString();
        BarCode = in.readString();
        Name = in.readString();
        Price = in.readDouble();
        Specification = in.readString();
        OrderQty = in.readDouble();
        SendQty = in.readDouble();
        RecQty = in.readDouble();
        BuyPrice = in.readDouble();
        StockPrice = in.readDouble();
        AQty = in.readDouble();
        ScanQty = in.readInt();
        Memo = in.readString();
        PromFlag = in.readInt();
        StoreID = in.readString();
        ReceiptNO = in.readString();
        CounterNO = in.readString();
        StockQty = in.readDouble();
        Type = in.readInt();
        CreateDate = in.readString();
        ValidDate = in.readString();
        PropertyFlag = in.readInt();
    }

    /**
     * Builds a new item from the argument, not from this instance, whose own fields are never
     * read. The id and DAO session are not copied, so the copy has a null id, and delete, update
     * and refresh on it throw until a session is attached. OLDCounterNO and OLDValidDate are also
     * left null. AQty is set twice and the later call wins: a source with AQty 3.0 and SendQty 5.0
     * yields a copy with AQty 5.0. Strings and boxed numbers are immutable, so setter calls on
     * either object do not change the other.
     */
    public TransferItem copyTransferItem(TransferItem transferItem) {
        TransferItem copy = new TransferItem();
        copy.setGoodsID(transferItem.getGoodsID());
        copy.setBarCode(transferItem.getBarCode());
        copy.setName(transferItem.getName());
        copy.setPrice(transferItem.getPrice());
        copy.setSpecification(transferItem.getSpecification());
        copy.setOrderQty(transferItem.getOrderQty());
        copy.setSendQty(transferItem.getSendQty());
        copy.setRecQty(transferItem.getRecQty());
        copy.setBuyPrice(transferItem.getBuyPrice());
        copy.setStockPrice(transferItem.getStockPrice());
        copy.setAQty(transferItem.getAQty());
        copy.setScanQty(transferItem.getScanQty());
        copy.setMemo(transferItem.getMemo());
        copy.setPromFlag(transferItem.getPromFlag());
        copy.setStoreID(transferItem.getStoreID());
        copy.setReceiptNO(transferItem.getReceiptNO());
        copy.setCounterNO(transferItem.getCounterNO());
        copy.setIsUpload(transferItem.getIsUpload());
        copy.setIsVerify(transferItem.getIsVerify());
        copy.setStockQty(transferItem.getStockQty());
        copy.setType(transferItem.getType());
        copy.setCreateDate(transferItem.getCreateDate());
        copy.setValidDate(transferItem.getValidDate());
        // Overwrites the AQty set a few lines above with the source's SendQty.
        copy.setAQty(transferItem.getSendQty());
        copy.setPropertyFlag(transferItem.getPropertyFlag());
        copy.setOLDScanQty(transferItem.getOLDScanQty());
        return copy;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. The fields id, IsUpload,
     * IsVerify, the OLD fields and the DAO references are not written, so they do not survive the
     * trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GoodsID);
        dest.writeString(BarCode);
        dest.writeString(Name);
        // writeDouble and writeInt take primitives, so a null boxed numeric field is written
        // as 0 and is read back as 0.
        dest.writeDouble(Price != null ? Price : 0);
        dest.writeString(Specification);
        dest.writeDouble(OrderQty != null ? OrderQty : 0);
        dest.writeDouble(SendQty != null ? SendQty : 0);
        dest.writeDouble(RecQty != null ? RecQty : 0);
        dest.writeDouble(BuyPrice != null ? BuyPrice : 0);
        dest.writeDouble(StockPrice != null ? StockPrice : 0);
        dest.writeDouble(AQty != null ? AQty : 0);
        dest.writeInt(ScanQty != null ? ScanQty : 0);
        dest.writeString(Memo);
        dest.writeInt(PromFlag != null ? PromFlag : 0);
        dest.writeString(StoreID);
        dest.writeString(ReceiptNO);
        dest.writeString(CounterNO);
        dest.writeDouble(StockQty != null ? StockQty : 0);
        dest.writeInt(Type != null ? Type : 0);
        dest.writeString(CreateDate);
        dest.writeString(ValidDate);
        dest.writeInt(PropertyFlag != null ? PropertyFlag : 0);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGoodsID() {
        return GoodsID;
    }

    public void setGoodsID(String goodsID) {
        GoodsID = goodsID;
    }

    public String getBarCode() {
        return BarCode;
    }

    public void setBarCode(String barCode) {
        BarCode = barCode;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public Double getPrice() {
        return Price;
    }

    public void setPrice(Double price) {
        Price = price;
    }

    public String getSpecification() {
        return Specification;
    }

    public void setSpecification(String specification) {
        Specification = specification;
    }

    public Double getOrderQty() {
        return OrderQty;
    }

    public void setOrderQty(Double orderQty) {
        OrderQty = orderQty;
    }

    public Double getSendQty() {
        return SendQty;
    }

    public void setSendQty(Double sendQty) {
        SendQty = sendQty;
    }

    public Double getRecQty() {
        return RecQty;
    }

    public void setRecQty(Double recQty) {
        RecQty = recQty;
    }

    public Double getBuyPrice() {
        return BuyPrice;
    }

    public void setBuyPrice(Double buyPrice) {
        BuyPrice = buyPrice;
    }

    public Double getStockPrice() {
        return StockPrice;
    }

    public void setStockPrice(Double stockPrice) {
        StockPrice = stockPrice;
    }

    public Double getAQty() {
        return AQty;
    }

    public void setAQty(Double AQty) {
        this.AQty = AQty;
    }

    public Integer getScanQty() {
        return ScanQty;
    }

    public void setScanQty(Integer scanQty) {
        ScanQty = scanQty;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }

    public Integer getPromFlag() {
        return PromFlag;
    }

    public void setPromFlag(Integer promFlag) {
        PromFlag = promFlag;
    }

    public String getStoreID() {
        return StoreID;
    }

    public void setStoreID(String storeID) {
        StoreID = storeID;
    }

    public String getReceiptNO() {
        return ReceiptNO;
    }

    public void setReceiptNO(String receiptNO) {
        ReceiptNO = receiptNO;
    }

    public String getCounterNO() {
        return CounterNO;
    }

    public void setCounterNO(String counterNO) {
        CounterNO = counterNO;
    }

    public Boolean getIsUpload() {
        return IsUpload;
    }

    public void setIsUpload(Boolean isUpload) {
        IsUpload = isUpload;
    }

    public Boolean getIsVerify() {
        return IsVerify;
    }

    public void setIsVerify(Boolean isVerify) {
        IsVerify = isVerify;
    }

    public Double getStockQty() {
        return StockQty;
    }

    public void setStockQty(Double stockQty) {
        StockQty = stockQty;
    }

    public Integer getType() {
        return Type;
    }

    public void setType(Integer type) {
        Type = type;
    }


    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getValidDate() {
        return ValidDate;
    }

    public void setValidDate(String validDate) {
        ValidDate = validDate;
    }

    public Integer getPropertyFlag() {
        return PropertyFlag;
    }

    public void setPropertyFlag(Integer propertyFlag) {
        PropertyFlag = propertyFlag;
    }


    /**
     * Lets Android rebuild single items and arrays of them from a parcel through the protected
     * Parcel constructor.
     */
    public static final Creator<TransferItem> CREATOR = new Creator<TransferItem>() {
        @Override
        public TransferItem createFromParcel(Parcel in) {
            return new TransferItem(in);
        }

        @Override
        public TransferItem[] newArray(int size) {
            return new TransferItem[size];
        }
    };

    public Integer getOLDScanQty() {
        return OLDScanQty;
    }

    public void setOLDScanQty(Integer OLDScanQty) {
        this.OLDScanQty = OLDScanQty;
    }

    public String getOLDCounterNO() {
        return OLDCounterNO;
    }

    public void setOLDCounterNO(String OLDCounterNO) {
        this.OLDCounterNO = OLDCounterNO;
    }

    public String getOLDValidDate() {
        return OLDValidDate;
    }

    public void setOLDValidDate(String OLDValidDate) {
        this.OLDValidDate = OLDValidDate;
    }

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TransferItemDao myDao;

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session detaches the entity: myDao becomes null, and delete, update and refresh
        // then throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTransferItemDao() : null;
    }

    /**
    * Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        // Checked first so that a detached entity fails with a clear DaoException instead of a
        // NullPointerException on myDao.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Removes the database row whose key matches this entity's id.
        myDao.delete(this);
    }

    /**
    * Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}.
    * Entity must attached to an entity context.
    */
    public void update() {
        // Same detached-entity guard as in delete.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes all current field values to the row with this entity's id.
        myDao.update(this);
    }

    /**
    * Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}.
    * Entity must attached to an entity context.
    */
    public void refresh() {
        // Same detached-entity guard as in delete.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the fields from the stored row, replacing any values changed through setters
        // since the last update.
        myDao.refresh(this);
    }
}
