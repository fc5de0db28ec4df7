package com.calvedor.sender.resp;

import com.calvedor.sender.model.Order;

/**
 * Reply for one order's detail; data is the full Order.
 */
public class OrderDetailResp extends BaseResp {
    Order data;

    public Order getData() {
        return data;
    }
}
