/*
 * Extends BaseResp with a WepayConfig payload in data, exposed through plain accessors.
 */
package com.calvedor.sender.resp;

import com.calvedor.sender.model.WepayConfig;

public class WepayResp extends BaseResp {
    WepayConfig data;

    public WepayConfig getData() {
        return data;
    }

    public void setData(WepayConfig data) {
        this.data = data;
    }
}
