/*
 * Carries one batch record between screens as a Parcelable: identifying codes, a nullable stock
 * quantity, and dates and serial number kept as text. The Parcel constructor and writeToParcel
 * must handle the same fields in the same order, since a Parcel has no field names.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Batch of one goods item in one branch, with its stock quantity and dates.
 */
public class Batch implements Parcelable {

    private String item_id;
    private String branch_no;
    private String batch_no;
    /**
     * qty is a boxed Double so it can be null. It goes through writeValue and readValue, which
     * keep a null that a primitive double could not hold.
     */
    private Double qty;
    private String productDate;
    private String expirDate;
    private String SN;
    private String remark;

    /**
     * The empty constructor leaves every field null, to be filled through setters.
     */
    public Batch() {
    }

    public Batch(String item_id, String branch_no, String batch_no, Double qty, String productDate, String expirDate, String SN, String remark) {
        this.item_id = item_id;
        this.branch_no = branch_no;
        this.batch_no = batch_no;
        this.qty = qty;
        this.productDate = productDate;
        this.expirDate = expirDate;
        this.SN = SN;
        this.remark = remark;
    }

    /**
     * Reads in write order: item_id, branch_no, batch_no, qty, then the dates, SN and remark.
     * Adding a field means adding it at the same spot in both methods.
     */
    protected Batch(Parcel in) {
        item_id = in.readString();
        branch_no = in.readString();
        batch_no = in.readString();
        qty = (Double) in.readValue(Double.class.getClassLoader());
        productDate = in.readString();
        expirDate = in.readString();
        SN = in.readString();
        remark = in.readString();
    }

    /**
     * Android finds this factory by the field name CREATOR to rebuild Batch objects and arrays
     * from a Parcel.
     */
    public static final Creator<Batch> CREATOR = new Creator<Batch>() {
        @Override
        public Batch createFromParcel(Parcel in) {
            return new Batch(in);
        }

        @Override
        public Batch[] newArray(int size) {
            return new Batch[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(item_id);
        dest.writeString(branch_no);
        dest.writeString(batch_no);
        dest.writeValue(qty);
        dest.writeString(productDate);
        dest.writeString(expirDate);
        dest.writeString(SN);
        dest.writeString(remark);
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getBranch_no() {
        return branch_no;
    }

    public void setBranch_no(String branch_no) {
        this.branch_no = branch_no;
    }

    public String getBatch_no() {
        return batch_no;
    }

    public void setBatch_no(String batch_no) {
        this.batch_no = batch_no;
    }

    public Double getQty() {
        return qty;
    }

    public void setQty(Double qty) {
        this.qty = qty;
    }

    public String getProductDate() {
        return productDate;
    }

    public void setProductDate(String productDate) {
        this.productDate = productDate;
    }

    public String getExpirDate() {
        return expirDate;
    }

    public void setExpirDate(String expirDate) {
        this.expirDate = expirDate;
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
