package com.calvedor.sender.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.calvedor.sender.Const;
import com.calvedor.sender.model.AliPayConfig;

/**
 * Starts an Alipay payment with the signed order info from getAliPayInfo. The SDK's raw result
 * string reaches the handler as Const.Message.MSG_ALIPAY_RESULT.
 */
public class AlipayTool {
    private Context context;
    private Handler handler;

    /** context must be an Activity. */
    public AlipayTool(Context context, Handler handler, AliPayConfig config) {
        this.context = context;
        this.handler = handler;
    }

    public void pay(final String orderInfo) {
        // The SDK call blocks until the payment ends, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask((Activity) context).pay(orderInfo, true);
                handler.obtainMessage(Const.Message.MSG_ALIPAY_RESULT, result).sendToTarget();
            }
        }).start();
    }
}
