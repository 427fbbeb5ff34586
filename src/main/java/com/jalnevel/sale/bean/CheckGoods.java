/*
 * Plain data holder for one counted goods line. It has a constructor that fills every stored field
 * and copyCheckGoods for duplicating a line. Amounts such as price, qty and stockqty are kept as
 * strings, and this class never parses or checks them. Unlike the other beans, it is not
 * Parcelable.
 */
package com.jalnevel.sale.bean;

/**
 * Goods line of a stocktake: counted quantity per counter. OLDValidDate and isUpdate are working
 * values and not stored.
 */
public class CheckGoods {

    /**
     * id is a boxed Long, so it can be null, as it is on every copy.
     */
    private Long id;
    private String goodsId;
    private String barcode;
    private String goodsname;
    /**
     * Price and quantities are strings, not numbers.
     */
    private String price;
    private String spec;
    private String qty;
    private String stockqty;
    private String counter_no;
    private String store_id;
    private String sheet_id;
    private String operator;
    /**
     * scan is a Boolean, so besides true and false it may be null.
     */
    private Boolean scan;
    private String validDate;
    private Integer propertyFlag;
    /**
     * OLDValidDate has a setter but no getter; within this class, only copyCheckGoods reads it.
     */
    private String OLDValidDate;
    /**
     * A primitive, so a new line starts with isUpdate false.
     */
    private boolean isUpdate;

    public CheckGoods() {
    }

    /**
     * Takes every field except OLDValidDate and isUpdate, which start as null and false.
     */
    public CheckGoods(Long id, String goodsId, String barcode, String goodsname, String price, String spec, String qty, String stockqty, String counter_no, String store_id, String sheet_id, String operator, Boolean scan, String validDate, Integer propertyFlag) {
        this.id = id;
        this.goodsId = goodsId;
        this.barcode = barcode;
        this.goodsname = goodsname;
        this.price = price;
        this.spec = spec;
        this.qty = qty;
        this.stockqty = stockqty;
        this.counter_no = counter_no;
        this.store_id = store_id;
        this.sheet_id = sheet_id;
        this.operator = operator;
        this.scan = scan;
        this.validDate = validDate;
        this.propertyFlag = propertyFlag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getStockqty() {
        return stockqty;
    }

    public void setStockqty(String stockqty) {
        this.stockqty = stockqty;
    }

    public String getCounter_no() {
        return counter_no;
    }

    public void setCounter_no(String counter_no) {
        this.counter_no = counter_no;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getSheet_id() {
        return sheet_id;
    }

    public void setSheet_id(String sheet_id) {
        this.sheet_id = sheet_id;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Boolean getScan() {
        return scan;
    }

    public void setScan(Boolean scan) {
        this.scan = scan;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public Integer getPropertyFlag() {
        return propertyFlag;
    }

    public void setPropertyFlag(Integer propertyFlag) {
        this.propertyFlag = propertyFlag;
    }

    public void setOLDValidDate(String OLDValidDate) {
        this.OLDValidDate = OLDValidDate;
    }

    public boolean getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    /** A copy of goods without its id, so it can be stored as a new row. */
    public CheckGoods copyCheckGoods(CheckGoods goods) {
        // Copies from the argument goods, not from this object; the receiver is never read.
        // Example: a line with id 5 and qty 3 gives a copy with id null and qty 3.
        CheckGoods copy = new CheckGoods();
        copy.setGoodsId(goods.getGoodsId());
        copy.setBarcode(goods.getBarcode());
        copy.setGoodsname(goods.getGoodsname());
        copy.setPrice(goods.getPrice());
        copy.setSpec(goods.getSpec());
        copy.setQty(goods.getQty());
        copy.setStockqty(goods.getStockqty());
        copy.setCounter_no(goods.getCounter_no());
        copy.setStore_id(goods.getStore_id());
        copy.setSheet_id(goods.getSheet_id());
        copy.setOperator(goods.getOperator());
        copy.setScan(goods.getScan());
        copy.setValidDate(goods.getValidDate());
        copy.setPropertyFlag(goods.getPropertyFlag());
        // Reads the private field directly because it has no getter. This is allowed since both
        // objects are CheckGoods.
        copy.setOLDValidDate(goods.OLDValidDate);
        // Unlike id, the isUpdate mark carries over to the copy.
        copy.setIsUpdate(goods.getIsUpdate());
        return copy;
    }
}
