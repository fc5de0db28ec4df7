// Stand-in for the WeChat Pay SDK (a payment service not reachable here): the app's handle on the payment service.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands the request to the payment service; its answer comes back to the app's wxapi.WXPayEntryActivity. */
    boolean sendReq(PayReq req);

    /** Reads the answer an entry activity was started with and passes it to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
