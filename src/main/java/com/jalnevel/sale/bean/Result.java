/*
 * Collects a code, message and success flag, progress counters, and optional lists of records in
 * one object, each left null unless its setter is called. It is Serializable, but Java
 * serialization of an instance succeeds only when the stored Connection and the list and element
 * types can themselves be serialized.
 */
package com.jalnevel.sale.bean;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

public class Result implements Serializable {
    private String code;
    private String msg;
    /**
     * Holds a JDBC Connection by reference. This class never closes it, so whoever sets it remains
     * responsible for closing it.
     */
    private Connection conn;
    /**
     * A primitive boolean, so a freshly built Result reports false until setSuccess(true) runs.
     */
    private boolean success;
    private int type;
    /**
     * Counters are plain ints that start at 0; a byte count above 2147483647 wraps to a negative
     * value.
     */
    private int totalsize;
    private int transferredBytes;
    private List<Category> mCategoryList;
    private List<Goods> mGoodses;
    private List<Supcust> mSupcustList;
    private List<UserInfo> mUserInfos;
    private List<CheckGoods> mCheckGoodsList;
    private List<TransferItem> mTransferItemList;
    private CheckGoods mCheckGoods;
    private List<Master> mMasterList;

    private List<String> dbName;//数据库名称
    private List<String> idList;
    private List<TransFer> mTransFerList;

    private String tag;
    private List<String> mCounterList;

    /**
     * Accessor names drop the m prefix of the fields; for example, getCounterList returns
     * mCounterList.
     */
    public List<String> getCounterList() {
        return mCounterList;
    }

    public void setCounterList(List<String> mCounterList) {
        this.mCounterList = mCounterList;
    }

    /**
     * Returns the list reference itself, so changes made through it are seen by every holder of
     * this Result.
     */
    public List<UserInfo> getUserInfoList() {
        return mUserInfos;
    }

    public void setUserInfoList(List<UserInfo> mUserInfos) {
        this.mUserInfos = mUserInfos;
    }

    public List<CheckGoods> getCheckGoodsList() {
        return mCheckGoodsList;
    }

    public void setCheckGoodsList(List<CheckGoods> mCheckGoodsList) {
        this.mCheckGoodsList = mCheckGoodsList;
    }

    /**
     * setTransFerList and setTransferList write the same field, and getTransFerList reads it back,
     * so either setter feeds that one getter.
     */
    public void setTransFerList(List<TransFer> mTransFerList) {
        this.mTransFerList = mTransFerList;
    }

    public List<TransferItem> getTransferItemList() {
        return mTransferItemList;
    }

    public void setTransferItemList(List<TransferItem> mTransferItemList) {
        this.mTransferItemList = mTransferItemList;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Connection getConn() {
        return conn;
    }

    public void setConn(Connection conn) {
        this.conn = conn;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotalsize() {
        return totalsize;
    }

    public void setTotalsize(int totalsize) {
        this.totalsize = totalsize;
    }

    /**
     * A single CheckGoods kept apart from mCheckGoodsList; setting one does not affect the other.
     */
    public CheckGoods getCheckGoods() {
        return mCheckGoods;
    }

    public void setCheckGoods(CheckGoods mCheckGoods) {
        this.mCheckGoods = mCheckGoods;
    }

    public int getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(int transferredBytes) {
        this.transferredBytes = transferredBytes;
    }


    public List<Goods> getGoodses() {
        return mGoodses;
    }

    public void setGoodses(List<Goods> mGoodses) {
        this.mGoodses = mGoodses;
    }

    public List<String> getIdList() {
        return idList;
    }

    public void setIdList(List<String> idList) {
        this.idList = idList;
    }

    public List<String> getDbName() {
        return dbName;
    }

    public void setDbName(List<String> dbName) {
        this.dbName = dbName;
    }

    public List<Category> getCategoryList() {
        return mCategoryList;
    }

    public void setCategoryList(List<Category> mCategoryList) {
        this.mCategoryList = mCategoryList;
    }


    public List<Master> getMasterList() {
        return mMasterList;
    }

    public void setMasterList(List<Master> mMasterList) {
        this.mMasterList = mMasterList;
    }

    public List<Supcust> getSupcustList() {
        return mSupcustList;
    }

    public void setSupcustList(List<Supcust> mSupcustList) {
        this.mSupcustList = mSupcustList;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Second setter for mTransFerList, differing from setTransFerList only in the case of the F.
     */
    public void setTransferList(List<TransFer> mTransFerList) {
        this.mTransFerList = mTransFerList;
    }

    public List<TransFer> getTransFerList() {
        return mTransFerList;
    }
}
