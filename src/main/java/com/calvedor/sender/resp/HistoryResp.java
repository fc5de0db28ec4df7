/*
 * Extends BaseResp with a PagingOrders payload held in data, the same shape as OrderSearchResp.
 */
package com.calvedor.sender.resp;

import com.calvedor.sender.model.PagingOrders;

public class HistoryResp extends BaseResp {
    PagingOrders data;

    public PagingOrders getData() {
        return data;
    }

    public void setData(PagingOrders data) {
        this.data = data;
    }
}
