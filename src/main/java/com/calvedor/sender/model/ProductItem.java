/*
 * Count and product id are Strings while the three service ids are ints. Product id can be set but
 * has no getter here.
 */
package com.calvedor.sender.model;

/**
 * One selected product with its count and chosen service ids, as sent for pricing.
 */
public class ProductItem {

    String productId;

    String count;

    /**
     * Each service id is an int that defaults to 0 when never set.
     */
    int washTypeId;

    int treatmentId;

    int additionalId;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getWashTypeId() {
        return washTypeId;
    }

    public void setWashTypeId(int washTypeId) {
        this.washTypeId = washTypeId;
    }

    public int getTreatmentId() {
        return treatmentId;
    }

    public void setTreatmentId(int treatmentId) {
        this.treatmentId = treatmentId;
    }

    public int getAdditionalId() {
        return additionalId;
    }

    public void setAdditionalId(int additionalId) {
        this.additionalId = additionalId;
    }
}
