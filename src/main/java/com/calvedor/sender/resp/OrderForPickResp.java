/*
 * Extends BaseResp with a FetchOrderList payload that carries today and total counts plus the
 * order list.
 */
package com.calvedor.sender.resp;

import com.calvedor.sender.model.FetchOrderList;

/**
 * Response for Pick
 */
public class OrderForPickResp extends BaseResp {

    FetchOrderList data;

    public FetchOrderList getData() {
        return data;
    }

    public void setData(FetchOrderList data) {
        this.data = data;
    }
}
