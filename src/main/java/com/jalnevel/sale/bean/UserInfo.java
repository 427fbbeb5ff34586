/*
 * Holds the logged-in account and its store as plain strings. It is not Parcelable, so instances
 * are shared by reference rather than passed through parcels. Only the no-argument constructor and
 * setters can fill every field.
 */
package com.jalnevel.sale.bean;

/**
 * Logged-in account (store user) with its store, keyed by userid. stockStoreID is kept for the
 * session only.
 */
public class UserInfo {

    private String userid;
    private String username;
    private String password;
    private String storeid;
    private String storename;
    /**
     * The constructor never sets this field, so it stays null until setStockStoreID is called.
     */
    private String stockStoreID;

    public UserInfo() {
    }

    /**
     * Takes five values and leaves stockStoreID null. For example, a UserInfo built here returns
     * null from getStockStoreID until the setter runs.
     */
    public UserInfo(String userid, String username, String password, String storeid, String storename) {
        this.userid = userid;
        this.username = username;
        this.password = password;
        this.storeid = storeid;
        this.storename = storename;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getStoreid() {
        return storeid;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public String getStorename() {
        return storename;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public String getStockStoreID() {
        return stockStoreID;
    }

    public void setStockStoreID(String stockStoreID) {
        this.stockStoreID = stockStoreID;
    }
}
