/*
 * Holds one unit record as three strings (number, name, remark) and makes it Parcelable for
 * passing between Android components. writeToParcel and the parcel constructor must keep the same
 * field order.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unit of measure.
 */
public class Unit implements Parcelable {

    private String unit_no;
    private String unit_name;
    private String remark;

    public Unit() {
    }

    public Unit(String unit_no, String unit_name, String remark) {
        this.unit_no = unit_no;
        this.unit_name = unit_name;
        this.remark = remark;
    }

    /**
     * Reads unit_no, unit_name and remark in write order. A field added to one side only would
     * shift every later string by one slot.
     */
    protected Unit(Parcel in) {
        unit_no = in.readString();
        unit_name = in.readString();
        remark = in.readString();
    }

    /**
     * The platform calls this to rebuild a Unit from a parcel and to size arrays of them.
     */
    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unit_no);
        dest.writeString(unit_name);
        dest.writeString(remark);
    }

    public String getUnit_no() {
        return unit_no;
    }

    public void setUnit_no(String unit_no) {
        this.unit_no = unit_no;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
