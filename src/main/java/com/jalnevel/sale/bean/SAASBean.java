/*
 * Holds a response whose message and data are converted into readable text as they are set, so the
 * getters return converted values rather than the raw input.
 */
package com.jalnevel.sale.bean;

import com.jalnevel.sale.util.CryptoUtil;
import com.jalnevel.sale.util.GoodsDialogUtil;

public class SAASBean {

    private int msgcode;
    private String msg;
    private String data;
    private int segRount;
    private int dataCount;

    public int getMsgcode() {
        return msgcode;
    }

    public void setMsgcode(int msgcode) {
        this.msgcode = msgcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        // Unescaping runs on every set, so getMsg returns the converted text, not the value passed
        // in.
        this.msg = GoodsDialogUtil.unescapeUnicode(msg);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        // Decodes with CryptoUtil from the string's bytes in the platform default charset, then
        // unescapes Unicode; a null argument throws NullPointerException at getBytes.
        String decrypt = CryptoUtil.decodeToString(data.getBytes());
        this.data =  GoodsDialogUtil.unescapeUnicode(new String(decrypt));
    }

    public int getSegRount() {
        return segRount;
    }

    public void setSegRount(int segRount) {
        this.segRount = segRount;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    @Override
    public String toString() {
        return "SAASBean{" +
                "msgcode=" + msgcode +
                ", msg='" + getMsg() + '\'' +
                ", data='" + getData() + '\'' +
                ", segRount=" + segRount +
                ", dataCount=" + dataCount +
                '}';
    }
}
