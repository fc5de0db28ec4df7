// Placeholder (issue 4) so the pick-up tab's build compiles; issue 3 writes the real class.
package com.calvedor.sender.util;

import android.content.Context;
import android.os.Handler;

import com.calvedor.sender.model.AliPayConfig;

public class AlipayTool {
    public AlipayTool(Context context, Handler handler, AliPayConfig config) {
    }

    public void pay(String orderInfo) {
    }
}
