package com.calvedor.sender.resp;

import com.calvedor.sender.model.PriceData;

import java.util.List;

/**
 * Reply with the v1 price categories as a list of PriceData.
 */
public class PriceCategoryResp extends BaseResp {
    List<PriceData> data;

    public List<PriceData> getData() {
        return data;
    }
}
