/*
 * Stand-in for the Alipay SDK's PayTask, which stays out of this build. It never completes a
 * payment: payV2 answers at once as if the user had cancelled (resultStatus "6001"), with a memo
 * saying that payment is not available here and an empty result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "6001");
        answer.put("result", "");
        answer.put("memo", "Payment is not available in this build.");
        return answer;
    }
}
