/*
 * Converts a yuan amount to a cent string: 0.50 gives 50, and 12.5 gives 1250.
 */
package com.calvedor.sender.util;

import java.math.BigDecimal;

public class MoneyTransfer {
    /**
     * 两位小数点 6.00 转 600 去头(0)
     */
    public static String yuan2Cent(BigDecimal amount) {
        return String.format("%.2f", amount).replace(".","").replaceAll("^0+","");
    }
}
