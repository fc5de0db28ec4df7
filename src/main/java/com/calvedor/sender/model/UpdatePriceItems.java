package com.calvedor.sender.model;

import java.util.List;

/**
 * Wrapper serialized to JSON; SendPayDialog reads the array back under the key "items".
 */
public class UpdatePriceItems {

    List<PriceItem> items;

    public void setItems(List<PriceItem> items) {
        this.items = items;
    }
}
