/*
 * Builds a URL path suffix from the parameters: [a, 5] gives /a/5, and null or empty gives an
 * empty string.
 */
package com.calvedor.sender.util;

import java.util.List;

/**
 * 获取volley 拼接参数
 */
public class ParamsParser {
    public static String parse(List<Object> params) {
        String endFix = "";
        if (params != null && params.size() != 0) {
            for (Object p : params) {
                endFix += "/" + p;
            }
        }

        return endFix;
    }
}
