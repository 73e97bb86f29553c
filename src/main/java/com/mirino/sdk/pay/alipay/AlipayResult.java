/*
 * Turns the app's answer map into three strings and sorts the status into success, cancelled or
 * pending; any other status, or none, matches none of the three.
 */
package com.mirino.sdk.pay.alipay;

import java.util.Map;

/**
 * The map the Alipay app answers with.
 */
class AlipayResult {
    String resultStatus;
    String result;
    String memo;

    AlipayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, so every check below returns false.
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
            memo = rawResult.get("memo");
        }
    }

    boolean isSuccess() {
        return "9000".equals(resultStatus);
    }

    boolean isCancelled() {
        return "6001".equals(resultStatus);
    }

    boolean isPending() {
        return "8000".equals(resultStatus) || "6004".equals(resultStatus);
    }
}
