package com.calvedor.sender.model;

import java.util.List;

/**
 * A named product category with its products; id 0 is used for the local hot category.
 */
public class ProductCategory {

    int id;

    String name;

    List<Product> products;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
