/*
 * Holds a member record as six strings and makes it Parcelable for passing between Android
 * components. writeToParcel flattens the fields in declaration order, and the parcel constructor
 * reads them back in that same order. Nothing parses or checks any value.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Member (VIP) card holder.
 */
public class Vips implements Parcelable {

    private String vips_no;
    private String vips_name;
    private String phone;
    /**
     * birthday and integral are stored as given, with no parsing. Code that converts integral to a
     * number must itself handle null or non-numeric text.
     */
    private String birthday;
    private String integral;
    private String remark;

    public Vips() {
    }

    public Vips(String vips_no, String vips_name, String phone, String birthday, String integral, String remark) {
        this.vips_no = vips_no;
        this.vips_name = vips_name;
        this.phone = phone;
        this.birthday = birthday;
        this.integral = integral;
        this.remark = remark;
    }

    /**
     * Reads the six strings in the order they are written: vips_no, vips_name, phone, birthday,
     * integral, remark. Moving any one read, for example phone after birthday, swaps those two
     * values without error.
     */
    protected Vips(Parcel in) {
        vips_no = in.readString();
        vips_name = in.readString();
        phone = in.readString();
        birthday = in.readString();
        integral = in.readString();
        remark = in.readString();
    }

    /**
     * The platform calls this to rebuild a Vips from a parcel and to build arrays of the requested
     * length.
     */
    public static final Creator<Vips> CREATOR = new Creator<Vips>() {
        @Override
        public Vips createFromParcel(Parcel in) {
            return new Vips(in);
        }

        @Override
        public Vips[] newArray(int size) {
            return new Vips[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay identical to the read order in the parcel constructor.
        // Any field added must go at the same position in both.
        dest.writeString(vips_no);
        dest.writeString(vips_name);
        dest.writeString(phone);
        dest.writeString(birthday);
        dest.writeString(integral);
        dest.writeString(remark);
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
