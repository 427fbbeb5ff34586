package com.jalnevel.sale.bean;

/**
 * Reply of the registration server: msg is "success" or the reason of a refusal, data the encoded
 * answer.
 */
public class Msg {

    private String msg;
    private Object data;

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
