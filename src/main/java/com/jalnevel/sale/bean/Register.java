/*
 * Carries registration data as a plain bean with no persistence hooks; the Chinese comments on the
 * fields name what each holds. Several String setters strip surrounding whitespace while the rest
 * store values as given. Two primitive int fields are exposed through Integer accessors.
 */
package com.jalnevel.sale.bean;

import java.util.Date;

public class Register {
    private Integer agentid;        // 代理商id
    private String agentname;     // 代理商名称
    private String regcode;       // 注册码

    private Integer softtype;       // 软件类型

    private String companyname;       //单位名称
    private String phone;          // 手机
    private String trade;          //单位行业
    private String email;          // 邮箱
    private String weixin;         // 微信
    private String machinecode;    //销售机器码

    /**
     * Primitive int, so it defaults to 0 and never holds null, even though its accessors use
     * Integer.
     */
    private int permitmonthnum;    // 许可月数
    private String checkcode;      //验证码
    /**
     * Same int-behind-Integer shape as permitmonthnum, so getIstest always returns a non-null
     * value.
     */
    private int istest;
    private String remark;

    private Integer status;

    private Date regisdate;

    private String moduleright;
    private Integer userid;

    private String soft;
    private String modelno;

    public Integer getAgentid() {
        return agentid;
    }

    public void setAgentid(Integer agentid) {
        this.agentid = agentid;
    }

    public Integer getSofttype() {
        return softtype;
    }

    public void setSofttype(Integer softtype) {
        this.softtype = softtype;
    }

    public String getRegcode() {
        return regcode;
    }

    public void setRegcode(String regcode) {
        this.regcode = regcode;
    }

    public String getMachinecode() {
        return machinecode;
    }

    public void setMachinecode(String machinecode) {
        // Trims on write, so "  ABC " is stored as "ABC"; null stays null rather than throwing.
        this.machinecode = machinecode == null ? null : machinecode.trim();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone == null ? null : phone.trim();
    }

    public String getCompanyname() {
        return companyname;
    }

    /**
     * Trims like setMachinecode. The setter is spelled setcompanyname, with a lower-case c, unlike
     * the getter getCompanyname.
     */
    public void setcompanyname(String companyname) {
        this.companyname = companyname == null ? null : companyname.trim();
    }

    public String getTrade() {
        return trade;
    }

    public void setTrade(String trade) {
        this.trade = trade == null ? null : trade.trim();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email == null ? null : email.trim();
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getRegisdate() {
        return regisdate;
    }

    /**
     * Stores the Date reference itself, so later changes to that Date object show through
     * getRegisdate.
     */
    public void setRegisdate(Date regisdate) {
        this.regisdate = regisdate;
    }

    public String getCheckcode() {
        return checkcode;
    }

    /**
     * Unlike the contact fields, checkcode is stored untrimmed, so leading or trailing spaces
     * survive.
     */
    public void setCheckcode(String checkcode) {
        this.checkcode = checkcode;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }


    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAgentname() {
        return agentname;
    }

    public void setAgentname(String agentname) {
        this.agentname = agentname;
    }


    /**
     * Boxes the int field, so it never returns null; an unset value reads as 0.
     */
    public Integer getPermitmonthnum() {
        return permitmonthnum;
    }

    /**
     * Auto-unboxes the argument, so passing null throws NullPointerException rather than clearing
     * the field.
     */
    public void setPermitmonthnum(Integer permitmonthnum) {
        this.permitmonthnum = permitmonthnum;
    }

    public String getModuleright() {
        return moduleright;
    }

    public void setModuleright(String moduleright) {
        this.moduleright = moduleright;
    }

    public Integer getIstest()
    {
        return istest;
    }
    /**
     * Same unboxing as setPermitmonthnum: null throws NullPointerException.
     */
    public void setIstest(Integer istest)
    {
        this.istest=istest;
    }

    public String getSoft() {
        return soft;
    }

    public void setSoft(String soft) {
        this.soft = soft;
    }

    public String getModelno() {
        return modelno;
    }

    public void setModelno(String modelno) {
        this.modelno = modelno;
    }
}
