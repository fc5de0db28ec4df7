// Stand-in for the Alipay SDK (a payment service not reachable here): a pay call always answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Blocks like a payment would, so call it off the main thread. Answers the raw result
     * "resultStatus={...};memo={...};result={...}", here always unpaid.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={支付服务不可用，未支付};result={}";
    }
}
