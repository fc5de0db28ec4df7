package com.calvedor.sender.model;

/**
 * Freight rule as Strings: the per-order fee and the order total from which it is waived.
 */
public class ShippingFee {

    String totalPrice;

    String shippingFee;

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getShippingFee() {
        return shippingFee;
    }
}
