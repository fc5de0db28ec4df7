/*
 * Holds one garment as it is loaded. Only isRewash and reason have setters, so only the rewash
 * choice and its reason can change afterwards. Serializable lets it be put in an Intent or a
 * Bundle.
 */
package com.calvedor.sender.model;

import java.io.Serializable;

/**
 * One piece of clothing in an order, with its wash code, price, status and rewash choice.
 */
public class Cloth implements Serializable {

    int productId;

    int sqmCount;

    String name;

    /**
     * Price is a float; the currency unit is not set here.
     */
    float price;

    String washCode;

    int status;

    boolean isRewash;

    String reason;

    public int getProductId() {
        return productId;
    }

    public int getSqmCount() {
        return sqmCount;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public String getWashCode() {
        return washCode;
    }

    public int getStatus() {
        return status;
    }

    public boolean isRewash() {
        return isRewash;
    }

    /**
     * The setter is named setIsRewash for the field isRewash.
     */
    public void setIsRewash(boolean isRewash) {
        this.isRewash = isRewash;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
