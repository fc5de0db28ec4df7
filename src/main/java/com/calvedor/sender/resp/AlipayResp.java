package com.calvedor.sender.resp;

/**
 * Reply whose data is the signed order-info string handed to the Alipay SDK's pay call.
 */
public class AlipayResp extends BaseResp {
    String data;

    public String getData() {
        return data;
    }
}
