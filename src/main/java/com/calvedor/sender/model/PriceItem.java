package com.calvedor.sender.model;

/**
 * One v1 price line sent to the server; every value is a String.
 */
public class PriceItem {

    String categoryId;

    String count;

    String totalPrice;

    String categoryName;

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
