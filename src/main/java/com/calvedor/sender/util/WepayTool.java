// Placeholder (issue 4) so the pick-up tab's build compiles; issue 3 writes the real class.
package com.calvedor.sender.util;

import android.app.Activity;

import com.calvedor.sender.model.WepayConfig;

public class WepayTool {
    public WepayTool(Activity activity, String orderNo, String totalFee) {
    }

    public void pay(WepayConfig config) {
    }
}
