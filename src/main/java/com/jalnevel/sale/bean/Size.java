/*
 * Holds one size record as three strings (number, name, remark) and makes it Parcelable for
 * passing between Android components. writeToParcel and the parcel constructor must keep the same
 * field order.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Size of clothing goods, keyed by size_no.
 */
public class Size implements Parcelable {

    private String size_no;
    private String size_name;
    private String remark;

    public Size() {
    }

    public Size(String size_no, String size_name, String remark) {
        this.size_no = size_no;
        this.size_name = size_name;
        this.remark = remark;
    }

    /**
     * Reads size_no, size_name and remark in exactly the order writeToParcel writes them. Swapping
     * two reads would exchange those values without any error.
     */
    protected Size(Parcel in) {
        size_no = in.readString();
        size_name = in.readString();
        remark = in.readString();
    }

    /**
     * The platform calls this to recreate a Size from a parcel and to build arrays of the
     * requested length.
     */
    public static final Creator<Size> CREATOR = new Creator<Size>() {
        @Override
        public Size createFromParcel(Parcel in) {
            return new Size(in);
        }

        @Override
        public Size[] newArray(int size) {
            return new Size[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(size_no);
        dest.writeString(size_name);
        dest.writeString(remark);
    }

    public String getSize_no() {
        return size_no;
    }

    public void setSize_no(String size_no) {
        this.size_no = size_no;
    }

    public String getSize_name() {
        return size_name;
    }

    public void setSize_name(String size_name) {
        this.size_name = size_name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
