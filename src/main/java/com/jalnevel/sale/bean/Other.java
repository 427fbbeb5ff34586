/*
 * Holds a code list entry as three strings (name, type, remark) and makes it Parcelable so
 * instances can pass between Android components. writeToParcel and the parcel constructor must
 * keep the same field order.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Other code list entry (payment types and the like): name with its type; remark holds the code.
 */
public class Other implements Parcelable {

    private String name;
    private String type;
    private String remark;

    public Other() {
    }

    public Other(String name, String type, String remark) {
        this.name = name;
        this.type = type;
        this.remark = remark;
    }

    /**
     * Restores name, type and remark in the order they were written. A null string written by
     * writeToParcel comes back as null.
     */
    protected Other(Parcel in) {
        name = in.readString();
        type = in.readString();
        remark = in.readString();
    }

    public static final Creator<Other> CREATOR = new Creator<Other>() {
        @Override
        public Other createFromParcel(Parcel in) {
            return new Other(in);
        }

        @Override
        public Other[] newArray(int size) {
            return new Other[size];
        }
    };

    /**
     * Returns 0 because the parcel carries only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(remark);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
