package com.calvedor.sender.resp;

import com.calvedor.sender.model.ShippingFee;

/**
 * Reply with the freight rule: the fee and the order total that waives it.
 */
public class ShippingFeeResp extends BaseResp {
    ShippingFee data;

    public ShippingFee getData() {
        return data;
    }
}
