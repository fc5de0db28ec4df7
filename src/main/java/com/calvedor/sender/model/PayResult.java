package com.calvedor.sender.model;

/**
 * Alipay result string "resultStatus={9000};result={...};memo={...}" split into its parts.
 */
public class PayResult {

    private String resultStatus;

    private String memo;

    /**
     * Reads each "key={value}" part in turn; a value ends at "};" or at the last "}". A null or
     * malformed string leaves the missing parts null.
     */
    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        int pos = 0;
        while (pos < rawResult.length()) {
            int open = rawResult.indexOf("={", pos);
            if (open < 0) {
                break;
            }
            String key = rawResult.substring(pos, open).trim();
            int start = open + 2;
            int end = rawResult.indexOf("};", start);
            int next;
            if (end >= 0) {
                next = end + 2;
            } else {
                end = rawResult.lastIndexOf('}');
                if (end < start) {
                    end = rawResult.length();
                }
                next = rawResult.length();
            }
            String value = rawResult.substring(start, end);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("memo".equals(key)) {
                memo = value;
            }
            pos = next;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
