/*
 * Holds a Count payload under data and does not extend BaseResp.
 */
package com.calvedor.sender.resp;

import com.calvedor.sender.model.Count;

public class NoticeResp {
    Count data;

    public Count getData() {
        return data;
    }

    public void setData(Count data) {
        this.data = data;
    }
}
