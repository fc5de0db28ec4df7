/*
 * Extends BaseResp with a TodayFetchedData payload held in a package-private data field with plain
 * accessors.
 */
package com.calvedor.sender.resp;

import com.calvedor.sender.model.TodayFetchedData;

/**
 * Response for Today Fetched orders
 */
public class TodayFetchedResp extends BaseResp {

    TodayFetchedData data;

    public TodayFetchedData getData() {
        return data;
    }

    public void setData(TodayFetchedData data) {
        this.data = data;
    }
}
