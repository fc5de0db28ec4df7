/*
 * Builds a WeChat OpenSDK PayReq from the server's WepayConfig and sends it to the WeChat app. The
 * constructor creates the API handle for Const.WE_APP_ID; pay registers the config's appid and
 * then copies the config's fields, one to one, into the request.
 */
package com.calvedor.sender.util;

import android.app.Activity;

import com.calvedor.sender.Const;
import com.calvedor.sender.model.WepayConfig;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends a WeChat payment built from getWxPayInfo's WepayConfig. The result comes back through
 * wxapi.WXPayEntryActivity as the we_pay_result broadcast.
 */
public class WepayTool {
    private IWXAPI api;

    public WepayTool(Activity activity, String orderNo, String totalFee) {
        api = WXAPIFactory.createWXAPI(activity, Const.WE_APP_ID);
    }

    public void pay(WepayConfig config) {
        // The app id is registered with WeChat before sendReq, so the request is sent under the
        // same appid it carries.
        api.registerApp(config.getAppid());
        PayReq req = new PayReq();
        req.appId = config.getAppid();
        req.partnerId = config.getPartnerid();
        req.prepayId = config.getPrepayid();
        req.packageValue = config.getPackageValue();
        req.nonceStr = config.getNoncestr();
        req.timeStamp = config.getTimestamp();
        req.sign = config.getSign();
        // sendReq only hands the request over and returns; pay gives the caller no result.
        api.sendReq(req);
    }
}
