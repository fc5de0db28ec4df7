package com.calvedor.sender.resp;

import com.calvedor.sender.model.User;

/**
 * Login reply; data is the signed-in User with its access token and detail.
 */
public class LoginResp extends BaseResp {
    User data;

    public User getData() {
        return data;
    }
}
