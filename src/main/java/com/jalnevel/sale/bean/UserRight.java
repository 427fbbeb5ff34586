/*
 * Holds one grant as four strings: user_no, type, grant_type and grant_type2. It has no logic and
 * is not Parcelable.
 */
package com.jalnevel.sale.bean;

/**
 * One granted right of a user.
 */
public class UserRight {

    private String user_no;
    private String type;
    private String grant_type;
    private String grant_type2;

    public UserRight() {
    }

    /**
     * Arguments go in the order user_no, type, grant_type, grant_type2. All are strings, so
     * swapping two still compiles without complaint.
     */
    public UserRight(String user_no, String type, String grant_type, String grant_type2) {
        this.user_no = user_no;
        this.type = type;
        this.grant_type = grant_type;
        this.grant_type2 = grant_type2;
    }

    public String getUser_no() {
        return user_no;
    }

    public void setUser_no(String user_no) {
        this.user_no = user_no;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGrant_type() {
        return grant_type;
    }

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }

    public String getGrant_type2() {
        return grant_type2;
    }

    public void setGrant_type2(String grant_type2) {
        this.grant_type2 = grant_type2;
    }
}
