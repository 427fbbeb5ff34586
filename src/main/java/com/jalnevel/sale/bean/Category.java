/*
 * Carries one category record between screens as a Parcelable of four strings. Nothing here checks
 * that parent_clsno names an existing category.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Goods category; parent_clsno links a subcategory to its category.
 */
public class Category implements Parcelable {

    private String item_clsno;
    /**
     * parent_clsno may be null, like any String field here, and is parceled as such.
     */
    private String parent_clsno;
    private String item_clsname;
    private String remark;

    /**
     * Leaves every field null until setters fill it.
     */
    public Category() {
    }

    public Category(String item_clsno, String parent_clsno, String item_clsname, String remark) {
        this.item_clsno = item_clsno;
        this.parent_clsno = parent_clsno;
        this.item_clsname = item_clsname;
        this.remark = remark;
    }

    /**
     * Read order (item_clsno, parent_clsno, item_clsname, remark) must mirror writeToParcel, or
     * values land in the wrong fields.
     */
    protected Category(Parcel in) {
        item_clsno = in.readString();
        parent_clsno = in.readString();
        item_clsname = in.readString();
        remark = in.readString();
    }

    /**
     * Android looks up this factory by the name CREATOR to rebuild a Category or an array of them
     * from a Parcel.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(item_clsno);
        dest.writeString(parent_clsno);
        dest.writeString(item_clsname);
        dest.writeString(remark);
    }

    public String getItem_clsno() {
        return item_clsno;
    }

    public void setItem_clsno(String item_clsno) {
        this.item_clsno = item_clsno;
    }

    public String getParent_clsno() {
        return parent_clsno;
    }

    public void setParent_clsno(String parent_clsno) {
        this.parent_clsno = parent_clsno;
    }

    public String getItem_clsname() {
        return item_clsname;
    }

    public void setItem_clsname(String item_clsname) {
        this.item_clsname = item_clsname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
