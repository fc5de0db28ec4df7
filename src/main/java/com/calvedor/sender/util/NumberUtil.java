/*
 * Formats a numeric string to two decimals for display, parsing it as a float; a non-numeric
 * string throws NumberFormatException.
 */
package com.calvedor.sender.util;

import java.text.DecimalFormat;

/**
 * 数字格式化  0.5 --> 0.50 或 6.00 --> 6.00 或 6.5 --> 6.50
 */
public class NumberUtil {
    public static String formatNumber(String number) {
        DecimalFormat decimalFormat = new DecimalFormat(".00");//构造方法的字符格式这里如果小数不足2位,会以0补足

        String p = "";
        if (Float.compare(Float.parseFloat(number), 0F) == 0) {
            p = "0.00";
        } else {
            p = decimalFormat.format(Float.parseFloat(number));
            // The .00 pattern prints 0.5 as .50, so a leading 0 is added to give 0.50.
            if (p.startsWith("."))
                p = "0" + p;
        }

        return p;
    }
}
