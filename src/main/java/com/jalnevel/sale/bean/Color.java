/*
 * Holds one colour record as three strings (number, name, remark) and makes it Parcelable so
 * instances can move between Android components. writeToParcel flattens the fields, and the parcel
 * constructor reads them back in the same order.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Colour of clothing goods, keyed by color_no.
 */
public class Color implements Parcelable {

    private String color_no;
    private String color_name;
    private String remark;

    public Color() {
    }

    public Color(String color_no, String color_name, String remark) {
        this.color_no = color_no;
        this.color_name = color_name;
        this.remark = remark;
    }

    /**
     * Reads the strings in the order writeToParcel writes them: color_no, then color_name, then
     * remark. Reordering one side without the other would silently put the name into color_no.
     */
    protected Color(Parcel in) {
        color_no = in.readString();
        color_name = in.readString();
        remark = in.readString();
    }

    /**
     * The platform calls this to rebuild a Color from a parcel and to allocate arrays of them.
     */
    public static final Creator<Color> CREATOR = new Creator<Color>() {
        @Override
        public Color createFromParcel(Parcel in) {
            return new Color(in);
        }

        @Override
        public Color[] newArray(int size) {
            return new Color[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(color_no);
        dest.writeString(color_name);
        dest.writeString(remark);
    }

    public String getColor_no() {
        return color_no;
    }

    public void setColor_no(String color_no) {
        this.color_no = color_no;
    }

    public String getColor_name() {
        return color_name;
    }

    public void setColor_name(String color_name) {
        this.color_name = color_name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
