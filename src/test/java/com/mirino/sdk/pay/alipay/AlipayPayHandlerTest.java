/*
 * Checks how the Alipay handler, reached through ActivityResultRouter, maps PayTask answers to the
 * callback. A known type reports start, then one success or failure, then finish. The status code
 * sets the failure code, and the message is "[status]memo". An unknown type gets a single failure
 * and neither start nor finish. PayTask.setNextAnswer sets the answer for the next payment only;
 * without it the answer is a user cancel.
 */
package com.mirino.sdk.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.mirino.sdk.pay.ActivityResultRouter;
import com.mirino.sdk.pay.SdkSetup;
import com.mirino.sdk.pay.core.PayResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlipayPayHandlerTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkSetup.registerAll();
    }

    /** Pays with "Alipay" through the router and returns what the callback heard, in order. */
    private List<String> pay(String type) throws InterruptedException {
        // The list is returned in call order, so the tests compare whole sequences, order
        // included.
        final List<String> seen = new ArrayList<>();
        ActivityResultRouter.pay(activity, type, "out_trade_no=1&sign=x", false, "1", "", new PayResultCallback<String>() {
            @Override
            public void onStart(Activity a) {
                seen.add("start");
            }

            @Override
            public void onSuccess(Activity a, String result) {
                seen.add("success " + result);
            }

            @Override
            public void onFailure(Activity a, int code, String message) {
                seen.add("failure " + code + " " + message);
            }

            @Override
            public void onFinish(Activity a) {
                seen.add("finish");
            }
        });
        // Waits up to about five seconds for "finish", or for the unsupported-type message, since
        // that path never calls onFinish.
        for (int i = 0; i < 500 && !seen.contains("finish") && !seen.toString().contains("暂不支持"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return seen;
    }

    @Test
    public void unpaidAnswerIsCancelThenFinish() throws Exception {
        // With no answer set, the answer is status 6001, reported as failure code 1.
        assertEquals("[start, failure 1 [6001]用户取消, finish]", pay("Alipay").toString());
    }

    @Test
    public void testSetAnswersMapToSuccessPendingAndFailure() throws Exception {
        // 9000 gives success with the result string; 8000 gives failure code 2 and 4000 failure
        // code 3, each with the memo after the bracketed status.
        PayTask.setNextAnswer("9000", "paid-result", "");
        assertEquals("[start, success paid-result, finish]", pay("Alipay").toString());
        PayTask.setNextAnswer("8000", "", "处理中");
        assertEquals("[start, failure 2 [8000]处理中, finish]", pay("Alipay").toString());
        PayTask.setNextAnswer("4000", "", "订单支付失败");
        assertEquals("[start, failure 3 [4000]订单支付失败, finish]", pay("Alipay").toString());
    }

    @Test
    public void unknownTypeFails() throws Exception {
        assertEquals("[failure 3 支付类型暂不支持]", pay("UnionPay").toString());
    }
}
