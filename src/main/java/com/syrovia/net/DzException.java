/*
 * Checked exception carrying a message or a cause plus an integer status code, which stays -1
 * unless the two-argument constructor or setStatusCode sets it.
 */
package com.syrovia.net;

public class DzException extends Exception {
    private static final long serialVersionUID = -4414340320441755690L;

    /**
     * HTTP请求出错
     */
    public static final int CODE_HTTPREQUEST_FAILED = 1;

    private int statusCode = -1;

    public DzException(String msg) {
        super(msg);
    }

    public DzException(Exception cause) {
        super(cause);
    }

    /**
     * The second argument becomes statusCode, for example CODE_HTTPREQUEST_FAILED.
     */
    public DzException(String msg, int httpRequestFailed) {
        super(msg);
        statusCode = httpRequestFailed;
    }

    /**
     * @return the statusCode
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @param statusCode the statusCode to set
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
