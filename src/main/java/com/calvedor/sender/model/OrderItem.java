package com.calvedor.sender.model;

import java.io.Serializable;

/**
 * One priced line of an order: price category, description, piece count and line total.
 */
public class OrderItem implements Serializable {

    int categoryId;

    String description;

    int count;

    float totalPrice;

    public int getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    public int getCount() {
        return count;
    }

    public float getTotalPrice() {
        return totalPrice;
    }
}
