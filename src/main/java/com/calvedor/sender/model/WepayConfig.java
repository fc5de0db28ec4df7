/*
 * Read-only holder: every field has a getter and no setter, so the values stay as they were filled
 * in. All seven values are Strings, the timestamp included.
 */
package com.calvedor.sender.model;

/**
 * WeChat pay request fields as the backend returns them; packageValue stands for "package".
 */
public class WepayConfig {

    String appid;

    String partnerid;

    String prepayid;

    String packageValue;

    String noncestr;

    String timestamp;

    /**
     * Returned exactly as received; nothing here computes or checks it.
     */
    String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
