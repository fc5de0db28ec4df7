/*
 * Extends BaseResp with a ProductCategorysData payload; the field is private, so only the
 * accessors reach it.
 */
package com.calvedor.sender.resp;

import com.calvedor.sender.model.ProductCategorysData;

/**
 * Response for Price Categories
 */
public class PriceCategoriesResp extends BaseResp {

    private ProductCategorysData data;

    public ProductCategorysData getData() {
        return data;
    }

    public void setData(ProductCategorysData data) {
        this.data = data;
    }
}
