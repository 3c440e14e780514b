/*
 * Reads the map that PayTask.payV2 returns. resultStatus is the payment outcome code ("9000" is
 * a completed payment, "6001" a cancel), result the raw answer text and memo a readable note. A
 * null map or a missing key leaves that value null.
 */
package com.garvirel.core;

import java.util.Map;

public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
