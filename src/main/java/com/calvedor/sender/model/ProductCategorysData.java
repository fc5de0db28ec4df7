package com.calvedor.sender.model;

import java.util.List;

/**
 * Product catalogue: the hot products and the other categories.
 */
public class ProductCategorysData {

    List<Product> hots;

    List<ProductCategory> others;

    public List<Product> getHots() {
        return hots;
    }

    public List<ProductCategory> getOthers() {
        return others;
    }
}
