/*
 * Extends BaseResp with a FetchOrderData payload; the mock fetch reply builds it at
 * data.orders.results.
 */
package com.calvedor.sender.resp;

import com.calvedor.sender.model.FetchOrderData;

/**
 * Response for orders awaiting acceptance
 */
public class OrderForAcceptResp extends BaseResp {

    FetchOrderData data;

    public FetchOrderData getData() {
        return data;
    }

    public void setData(FetchOrderData data) {
        this.data = data;
    }
}
