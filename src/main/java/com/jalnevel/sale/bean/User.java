/*
 * Holds a user record as three strings (number, name, password) and makes it Parcelable so it can
 * be handed between Android components. writeToParcel writes all three fields, and the parcel
 * constructor reads them back in the same order.
 */
package com.jalnevel.sale.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Salesman or operator, keyed by user_no.
 */
public class User implements Parcelable {

    private String user_no;
    private String user_name;
    private String user_password;

    public User() {
    }

    public User(String user_no, String user_name, String user_password) {
        this.user_no = user_no;
        this.user_name = user_name;
        this.user_password = user_password;
    }

    /**
     * Reads user_no, user_name and user_password in the order writeToParcel writes them. Changing
     * the order on one side alone would put the name where the number belongs.
     */
    protected User(Parcel in) {
        user_no = in.readString();
        user_name = in.readString();
        user_password = in.readString();
    }

    /**
     * The platform calls this to recreate a User from a parcel and to allocate arrays of them.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_no);
        dest.writeString(user_name);
        dest.writeString(user_password);
    }

    public String getUser_no() {
        return user_no;
    }

    public void setUser_no(String user_no) {
        this.user_no = user_no;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_password() {
        return user_password;
    }

    public void setUser_password(String user_password) {
        this.user_password = user_password;
    }
}
