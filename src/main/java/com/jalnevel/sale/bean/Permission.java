/*
 * Holds one primitive boolean flag per right, covering customers, goods, prices, suppliers and
 * several bill kinds with add and/or print flags. Because the fields are primitives, a new
 * Permission denies everything until a setter turns a flag on. The class only stores flags; it
 * performs no checks and derives no flag from another.
 */
package com.jalnevel.sale.bean;

/**
 * Rights of the logged-in user, taken from the user right table. The screens check them while
 * SP_USER_RIGHT is on; each is off until granted.
 */
public class Permission {

    /**
     * Customer rights are two independent flags, so a user can be allowed to look without being
     * allowed to add, or the reverse.
     */
    private boolean customer_add;
    private boolean customer_look;
    /**
     * The goods flags add, modify and look are set separately; granting goods_modify leaves
     * goods_look false unless it is set too.
     */
    private boolean goods_add;
    private boolean goods_modify;
    private boolean goods_look;
    /**
     * Prices come in show/modify pairs for in and out prices, plus a separate price_modify. No
     * flag implies another, so a user can hold inPrice_modify with inPrice_show still false.
     */
    private boolean inPrice_show;
    private boolean inPrice_modify;
    private boolean outPrice_show;
    private boolean outPrice_modify;
    private boolean price_modify;
    /**
     * lastPrice_show is a single flag with no matching modify right.
     */
    private boolean lastPrice_show;
    /**
     * Supplier rights mirror the customer pair: add and look, each set on its own.
     */
    private boolean supply_add;
    private boolean supply_look;
    /**
     * From here the flags follow a per-bill-kind pattern of _add and _print. pReceiver has only a
     * print flag while wReceiver has both, so code that loops over kinds cannot assume every kind
     * has both.
     */
    private boolean pBills_add;
    private boolean pBills_print;
    private boolean pReceiver_print;
    private boolean pBack_add;
    private boolean pBack_print;
    private boolean wBills_add;
    private boolean wBills_print;
    private boolean wReceiver_add;
    private boolean wReceiver_print;
    private boolean wBack_add;
    private boolean wBack_print;
    /**
     * goodsAllot, goodsCheck and goodsReplenish each have an add and a print flag and nothing
     * else.
     */
    private boolean goodsAllot_add;
    private boolean goodsAllot_print;
    private boolean goodsCheck_add;
    private boolean goodsCheck_print;
    private boolean goodsReplenish_add;
    private boolean goodsReplenish_print;

    /**
     * Each getter and setter reads or writes its field directly, with no validation or side
     * effect. The object keeps no reference to the user its flags came from, so it must be
     * refilled when the user changes.
     */
    public boolean isCustomer_add() {
        return customer_add;
    }

    public void setCustomer_add(boolean customer_add) {
        this.customer_add = customer_add;
    }

    public boolean isCustomer_look() {
        return customer_look;
    }

    public void setCustomer_look(boolean customer_look) {
        this.customer_look = customer_look;
    }

    public boolean isGoods_add() {
        return goods_add;
    }

    public void setGoods_add(boolean goods_add) {
        this.goods_add = goods_add;
    }

    public boolean isGoods_modify() {
        return goods_modify;
    }

    public void setGoods_modify(boolean goods_modify) {
        this.goods_modify = goods_modify;
    }

    public boolean isGoods_look() {
        return goods_look;
    }

    public void setGoods_look(boolean goods_look) {
        this.goods_look = goods_look;
    }

    public boolean isInPrice_show() {
        return inPrice_show;
    }

    public void setInPrice_show(boolean inPrice_show) {
        this.inPrice_show = inPrice_show;
    }

    public boolean isInPrice_modify() {
        return inPrice_modify;
    }

    public void setInPrice_modify(boolean inPrice_modify) {
        this.inPrice_modify = inPrice_modify;
    }

    public boolean isOutPrice_show() {
        return outPrice_show;
    }

    public void setOutPrice_show(boolean outPrice_show) {
        this.outPrice_show = outPrice_show;
    }

    public boolean isOutPrice_modify() {
        return outPrice_modify;
    }

    public void setOutPrice_modify(boolean outPrice_modify) {
        this.outPrice_modify = outPrice_modify;
    }

    public boolean isPrice_modify() {
        return price_modify;
    }

    public void setPrice_modify(boolean price_modify) {
        this.price_modify = price_modify;
    }

    public boolean isLastPrice_show() {
        return lastPrice_show;
    }

    public void setLastPrice_show(boolean lastPrice_show) {
        this.lastPrice_show = lastPrice_show;
    }

    public boolean isSupply_add() {
        return supply_add;
    }

    public void setSupply_add(boolean supply_add) {
        this.supply_add = supply_add;
    }

    public boolean isSupply_look() {
        return supply_look;
    }

    public void setSupply_look(boolean supply_look) {
        this.supply_look = supply_look;
    }

    /**
     * Accessors capitalise the letter after the prefix, so pBills_add gets isPBills_add. Under
     * JavaBeans rules, a tool that derives property names from accessors would see PBills_add
     * rather than the field name pBills_add.
     */
    public boolean isPBills_add() {
        return pBills_add;
    }

    public void setPBills_add(boolean pBills_add) {
        this.pBills_add = pBills_add;
    }

    public boolean isPBills_print() {
        return pBills_print;
    }

    public void setPBills_print(boolean pBills_print) {
        this.pBills_print = pBills_print;
    }

    public boolean isPReceiver_print() {
        return pReceiver_print;
    }

    public void setPReceiver_print(boolean pReceiver_print) {
        this.pReceiver_print = pReceiver_print;
    }

    public boolean isPBack_add() {
        return pBack_add;
    }

    public void setPBack_add(boolean pBack_add) {
        this.pBack_add = pBack_add;
    }

    public boolean isPBack_print() {
        return pBack_print;
    }

    public void setPBack_print(boolean pBack_print) {
        this.pBack_print = pBack_print;
    }

    public boolean isWBills_add() {
        return wBills_add;
    }

    public void setWBills_add(boolean wBills_add) {
        this.wBills_add = wBills_add;
    }

    public boolean isWBills_print() {
        return wBills_print;
    }

    public void setWBills_print(boolean wBills_print) {
        this.wBills_print = wBills_print;
    }

    public boolean isWReceiver_add() {
        return wReceiver_add;
    }

    public void setWReceiver_add(boolean wReceiver_add) {
        this.wReceiver_add = wReceiver_add;
    }

    public boolean isWReceiver_print() {
        return wReceiver_print;
    }

    public void setWReceiver_print(boolean wReceiver_print) {
        this.wReceiver_print = wReceiver_print;
    }

    public boolean isWBack_add() {
        return wBack_add;
    }

    public void setWBack_add(boolean wBack_add) {
        this.wBack_add = wBack_add;
    }

    public boolean isWBack_print() {
        return wBack_print;
    }

    public void setWBack_print(boolean wBack_print) {
        this.wBack_print = wBack_print;
    }

    public boolean isGoodsAllot_add() {
        return goodsAllot_add;
    }

    public void setGoodsAllot_add(boolean goodsAllot_add) {
        this.goodsAllot_add = goodsAllot_add;
    }

    public boolean isGoodsAllot_print() {
        return goodsAllot_print;
    }

    public void setGoodsAllot_print(boolean goodsAllot_print) {
        this.goodsAllot_print = goodsAllot_print;
    }

    public boolean isGoodsCheck_add() {
        return goodsCheck_add;
    }

    public void setGoodsCheck_add(boolean goodsCheck_add) {
        this.goodsCheck_add = goodsCheck_add;
    }

    public boolean isGoodsCheck_print() {
        return goodsCheck_print;
    }

    public void setGoodsCheck_print(boolean goodsCheck_print) {
        this.goodsCheck_print = goodsCheck_print;
    }

    public boolean isGoodsReplenish_add() {
        return goodsReplenish_add;
    }

    public void setGoodsReplenish_add(boolean goodsReplenish_add) {
        this.goodsReplenish_add = goodsReplenish_add;
    }

    public boolean isGoodsReplenish_print() {
        return goodsReplenish_print;
    }

    public void setGoodsReplenish_print(boolean goodsReplenish_print) {
        this.goodsReplenish_print = goodsReplenish_print;
    }
}
