/*
 * Carries a brand's number, name and remark between screens as a Parcelable of three strings.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Goods brand.
 */
public class Brand implements Parcelable {

    private String item_brand_no;
    private String item_brand_name;
    private String remark;

    /**
     * Fields start null; setters fill them.
     */
    public Brand() {
    }

    public Brand(String item_brand_no, String item_brand_name, String remark) {
        this.item_brand_no = item_brand_no;
        this.item_brand_name = item_brand_name;
        this.remark = remark;
    }

    /**
     * Reads number, name and remark in the order writeToParcel writes them, so both methods must
     * change together.
     */
    protected Brand(Parcel in) {
        item_brand_no = in.readString();
        item_brand_name = in.readString();
        remark = in.readString();
    }

    /**
     * CREATOR is the name Android looks up to rebuild Brand instances from a Parcel.
     */
    public static final Creator<Brand> CREATOR = new Creator<Brand>() {
        @Override
        public Brand createFromParcel(Parcel in) {
            return new Brand(in);
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings stay null through writeString and readString.
        dest.writeString(item_brand_no);
        dest.writeString(item_brand_name);
        dest.writeString(remark);
    }

    public String getItem_brand_no() {
        return item_brand_no;
    }

    public void setItem_brand_no(String item_brand_no) {
        this.item_brand_no = item_brand_no;
    }

    public String getItem_brand_name() {
        return item_brand_name;
    }

    public void setItem_brand_name(String item_brand_name) {
        this.item_brand_name = item_brand_name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
