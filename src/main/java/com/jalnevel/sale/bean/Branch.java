/*
 * Carries one branch record between screens as a Parcelable. Every field is a String, written and
 * read in one fixed order.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Branch (store or warehouse). Stock and the bill screens look it up by branch_no.
 */
public class Branch implements Parcelable {

    private String branch_no;
    private String branch_name;
    private String branch_address;
    private String sale_type;
    private String remark;

    /**
     * Leaves every field null until setters fill it.
     */
    public Branch() {
    }

    public Branch(String branch_no, String branch_name, String branch_address, String sale_type, String remark) {
        this.branch_no = branch_no;
        this.branch_name = branch_name;
        this.branch_address = branch_address;
        this.sale_type = sale_type;
        this.remark = remark;
    }

    /**
     * Read order must match writeToParcel: number, name, address, sale_type, remark. A mismatch
     * shifts every later value into the wrong field.
     */
    protected Branch(Parcel in) {
        branch_no = in.readString();
        branch_name = in.readString();
        branch_address = in.readString();
        sale_type = in.readString();
        remark = in.readString();
    }

    /**
     * Android looks up this factory by the name CREATOR when unparceling a Branch or an array of
     * them.
     */
    public static final Creator<Branch> CREATOR = new Creator<Branch>() {
        @Override
        public Branch createFromParcel(Parcel in) {
            return new Branch(in);
        }

        @Override
        public Branch[] newArray(int size) {
            return new Branch[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, because no file descriptors are in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so empty fields round-trip as null.
        dest.writeString(branch_no);
        dest.writeString(branch_name);
        dest.writeString(branch_address);
        dest.writeString(sale_type);
        dest.writeString(remark);
    }

    public String getBranch_no() {
        return branch_no;
    }

    public void setBranch_no(String branch_no) {
        this.branch_no = branch_no;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public void setBranch_name(String branch_name) {
        this.branch_name = branch_name;
    }

    public String getBranch_address() {
        return branch_address;
    }

    public void setBranch_address(String branch_address) {
        this.branch_address = branch_address;
    }

    public String getSale_type() {
        return sale_type;
    }

    public void setSale_type(String sale_type) {
        this.sale_type = sale_type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
