// Stand-in for the Alipay SDK's pay call (com.alipay.sdk.app.PayTask): answers "cancelled" unless a test sets the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextAnswer;

    public PayTask(Activity activity) {
    }

    /**
     * The next payV2 call (only that one) answers with these values.
     */
    public static synchronized void setNextAnswer(String resultStatus, String result, String memo) {
        nextAnswer = new HashMap<>();
        nextAnswer.put("resultStatus", resultStatus);
        nextAnswer.put("result", result);
        nextAnswer.put("memo", memo);
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Ignores both arguments and launches no payment, unlike the Alipay SDK, where payV2
        // carries out the payment itself.
        return takeAnswer();
    }

    private static synchronized Map<String, String> takeAnswer() {
        Map<String, String> answer = nextAnswer;
        nextAnswer = null;
        if (answer == null) {
            answer = new HashMap<>();
            answer.put("resultStatus", "6001");
            answer.put("result", "");
            answer.put("memo", "用户取消");
        }
        return answer;
    }
}
