/*
 * Extends BaseResp with an UpdateUser payload, whose only content is the headPortraitUrl string.
 */
package com.calvedor.sender.resp;

import com.calvedor.sender.model.UpdateUser;

public class UpdateUserResp extends BaseResp {
    UpdateUser data;

    public UpdateUser getData() {
        return data;
    }

    public void setData(UpdateUser data) {
        this.data = data;
    }
}
