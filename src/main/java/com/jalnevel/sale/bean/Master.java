/*
 * Holds one header record as a greenDAO entity keyed by nID, with boxed numeric fields so that
 * absent column values can stay null. It is Serializable, but daoSession and myDao are transient,
 * so a copy made by Java serialization comes back detached. __setDaoSession wires the entity to
 * its MasterDao, and delete, update and refresh each need that wiring first, throwing DaoException
 * otherwise. The getters and setters read and write the fields with no checks or conversion.
 */
package com.jalnevel.sale.bean;

import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.dao.MasterDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the JVM derives one from the class shape, and adding or
 * changing fields makes previously serialized copies fail to load.
 */
public class Master implements Serializable {

    /**
     * Key field, null after the no-argument constructor; toString does not print it.
     */
    private Long nID;
    /**
     * Integer rather than int, so null is a valid state, and auto-unboxing it in caller code
     * throws NullPointerException.
     */
    private Integer type;
    private String pay_type;
    private String pay_name;
    private String sheet_no;
    private String voucher_no;
    /**
     * The paired in/out number and name fields are independent strings; nothing here keeps a
     * number consistent with its name.
     */
    private String branch_no_in;
    private String branch_no_out;
    private String branch_name_in;
    private String branch_name_out;
    /**
     * oper_id and user_no, like the other identifier fields, are opaque strings with no format
     * check.
     */
    private String oper_id;
    private String oper_name;
    private String user_no;
    private String user_name;
    private String vips_no;
    private String vips_name;
    private String supcust_no;
    private String supcust_name;
    private String supcust_linkman;
    /**
     * Stored as Double, so amounts carry binary floating-point rounding; for example, 0.1 + 0.2
     * yields 0.30000000000000004.
     */
    private Double revenuemoney;
    /**
     * insertStatus and approve_flag are boxed Integers with no allowed range enforced here; any
     * value, or null, is accepted.
     */
    private Integer insertStatus;
    /**
     * Times are kept as strings, so ordering or comparing them depends on the format callers
     * write.
     */
    private String paytime;
    private String optime;
    private Integer approve_flag;
    private String remark;

    /**
     * transient keeps the session out of Java serialization; after deserialization both references
     * are null until __setDaoSession is called again.
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient MasterDao myDao;

    /**
     * Leaves every field null, and the entity stays detached until a session is attached.
     */
    public Master() {
    }

    /**
     * Sets only the key; every other field stays null until a setter runs.
     */
    public Master(Long nID) {
        this.nID = nID;
    }

    /**
     * Assigns all 25 fields by position. Many neighbouring parameters share the type String, so
     * swapping two arguments still compiles and stores data in the wrong fields.
     */
    public Master(Long nID, Integer type, String pay_type, String pay_name, String sheet_no, String voucher_no, String branch_no_in, String branch_no_out, String branch_name_in, String branch_name_out, String oper_id, String oper_name, String user_no, String user_name, String vips_no, String vips_name, String supcust_no, String supcust_name, String supcust_linkman, Double revenuemoney, Integer insertStatus, String paytime, String optime, Integer approve_flag, String remark) {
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
        this.oper_id = oper_id;
        this.oper_name = oper_name;
        this.user_no = user_no;
        this.user_name = user_name;
        this.vips_no = vips_no;
        this.vips_name = vips_name;
        this.supcust_no = supcust_no;
        this.supcust_name = supcust_name;
        this.supcust_linkman = supcust_linkman;
        this.revenuemoney = revenuemoney;
        this.insertStatus = insertStatus;
        this.paytime = paytime;
        this.optime = optime;
        this.approve_flag = approve_flag;
        this.remark = remark;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session clears myDao, which detaches the entity so the active-record methods
        // throw again.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMasterDao() : null;
    }

    public Long getNID() {
        return nID;
    }

    public void setNID(Long nID) {
        this.nID = nID;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getPay_name() {
        return pay_name;
    }

    public void setPay_name(String pay_name) {
        this.pay_name = pay_name;
    }

    public String getSheet_no() {
        return sheet_no;
    }

    public void setSheet_no(String sheet_no) {
        this.sheet_no = sheet_no;
    }

    public String getVoucher_no() {
        return voucher_no;
    }

    public void setVoucher_no(String voucher_no) {
        this.voucher_no = voucher_no;
    }

    public String getBranch_no_in() {
        return branch_no_in;
    }

    public void setBranch_no_in(String branch_no_in) {
        this.branch_no_in = branch_no_in;
    }

    public String getBranch_no_out() {
        return branch_no_out;
    }

    public void setBranch_no_out(String branch_no_out) {
        this.branch_no_out = branch_no_out;
    }

    public String getBranch_name_in() {
        return branch_name_in;
    }

    public void setBranch_name_in(String branch_name_in) {
        this.branch_name_in = branch_name_in;
    }

    public String getBranch_name_out() {
        return branch_name_out;
    }

    public void setBranch_name_out(String branch_name_out) {
        this.branch_name_out = branch_name_out;
    }

    public String getOper_id() {
        return oper_id;
    }

    public void setOper_id(String oper_id) {
        this.oper_id = oper_id;
    }

    public String getOper_name() {
        return oper_name;
    }

    public void setOper_name(String oper_name) {
        this.oper_name = oper_name;
    }

    public String getUser_no() {
        return user_no;
    }

    public void setUser_no(String user_no) {
        this.user_no = user_no;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getVips_no() {
        return vips_no;
    }

    public void setVips_no(String vips_no) {
        this.vips_no = vips_no;
    }

    public String getVips_name() {
        return vips_name;
    }

    public void setVips_name(String vips_name) {
        this.vips_name = vips_name;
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

    public String getSupcust_linkman() {
        return supcust_linkman;
    }

    public void setSupcust_linkman(String supcust_linkman) {
        this.supcust_linkman = supcust_linkman;
    }

    public Double getRevenuemoney() {
        return revenuemoney;
    }

    /**
     * Accepts null, which later prints as revenuemoney=null in toString.
     */
    public void setRevenuemoney(Double revenuemoney) {
        this.revenuemoney = revenuemoney;
    }

    public Integer getInsertStatus() {
        return insertStatus;
    }

    public void setInsertStatus(Integer insertStatus) {
        this.insertStatus = insertStatus;
    }

    public String getPaytime() {
        return paytime;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public String getOptime() {
        return optime;
    }

    public void setOptime(String optime) {
        this.optime = optime;
    }

    public Integer getApprove_flag() {
        return approve_flag;
    }

    public void setApprove_flag(Integer approve_flag) {
        this.approve_flag = approve_flag;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context.
     */
    public void delete() {
        // Fails fast with DaoException on a detached entity, such as one just deserialized, before
        // any database call.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context.
     */
    public void update() {
        // Same attachment check as delete; the write goes through the MasterDao bound in
        // __setDaoSession.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context.
     */
    public void refresh() {
        // Same check again. The reload goes through the bound MasterDao, so field values set by
        // setters and not yet written by update are replaced.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public String toString() {
        // Lists every field except nID. Null Strings appear as null inside the quotes, so a
        // missing value and the literal text null print the same.
        return "Master{" +
                "type=" + type +
                ", pay_type='" + pay_type + '\'' +
                ", pay_name='" + pay_name + '\'' +
                ", sheet_no='" + sheet_no + '\'' +
                ", voucher_no='" + voucher_no + '\'' +
                ", branch_no_in='" + branch_no_in + '\'' +
                ", branch_no_out='" + branch_no_out + '\'' +
                ", branch_name_in='" + branch_name_in + '\'' +
                ", branch_name_out='" + branch_name_out + '\'' +
                ", oper_id='" + oper_id + '\'' +
                ", oper_name='" + oper_name + '\'' +
                ", user_no='" + user_no + '\'' +
                ", user_name='" + user_name + '\'' +
                ", vips_no='" + vips_no + '\'' +
                ", vips_name='" + vips_name + '\'' +
                ", supcust_no='" + supcust_no + '\'' +
                ", supcust_name='" + supcust_name + '\'' +
                ", supcust_linkman='" + supcust_linkman + '\'' +
                ", revenuemoney=" + revenuemoney +
                ", insertStatus=" + insertStatus +
                ", paytime='" + paytime + '\'' +
                ", optime='" + optime + '\'' +
                ", approve_flag=" + approve_flag +
                ", remark='" + remark + '\'' +
                '}';
    }
}
