package com.calvedor.sender.resp;

/**
 * Common reply fields: a result code, a message and the server time nowL in milliseconds.
 */
public class BaseResp {

    int responseCode;

    String responseMsg;

    long nowL;

    public BaseResp() {
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public long getNowL() {
        return nowL;
    }

    public void setNowL(long nowL) {
        this.nowL = nowL;
    }
}
