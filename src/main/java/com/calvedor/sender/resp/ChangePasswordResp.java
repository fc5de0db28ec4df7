/*
 * Holds a ChangePassword under data, without BaseResp's response code and message.
 */
package com.calvedor.sender.resp;

import com.calvedor.sender.model.ChangePassword;

public class ChangePasswordResp {
    ChangePassword data;

    public ChangePassword getData() {
        return data;
    }

    public void setData(ChangePassword data) {
        this.data = data;
    }
}
