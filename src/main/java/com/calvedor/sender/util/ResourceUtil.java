/*
 * Converts dp to whole pixels for the screen's density, cutting off any fraction; with no context
 * the dp value is returned unchanged.
 */
package com.calvedor.sender.util;

import android.content.Context;
import android.util.TypedValue;

public class ResourceUtil {
    public static int dp2px(Context context, int dp) {
        if (context != null) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }

        return dp;
    }
}
