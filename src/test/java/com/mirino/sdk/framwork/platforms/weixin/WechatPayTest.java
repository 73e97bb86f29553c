/*
 * Drives Wechat payments through ActivityResultRouter.pay with the handlers that
 * SdkSetup.registerAll registers. The router opens BSSDKWebViewActivity with the order's mwebUrl
 * and referer. It then queries the order's status about once a second, for up to 35 queries. It
 * reports success once the backend marks the order paid, or a timeout failure otherwise. Results
 * can also come back through WXCallbackActivity or the router's onActivityResult.
 */
package com.mirino.sdk.framwork.platforms.weixin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.mirino.sdk.activity.BSSDKWebViewActivity;
import com.mirino.sdk.pay.ActivityResultRouter;
import com.mirino.sdk.pay.SdkSetup;
import com.mirino.sdk.pay.core.PayResultCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class WechatPayTest {

    private Activity activity;
    private final List<String> seen = new ArrayList<>();
    /**
     * Both outcomes go into one list, so a test can check that exactly one result arrived and
     * which one.
     */
    private final PayResultCallback<String> callback = new PayResultCallback<String>() {
        @Override
        public void onSuccess(Activity a, String result) {
            seen.add("success " + result);
        }

        @Override
        public void onFailure(Activity a, int code, String message) {
            seen.add("failure " + code + " " + message);
        }
    };

    @Before
    public void setUp() {
        Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkSetup.registerAll();
    }

    /**
     * Registers the Wechat package with the shadow package manager; without this the handler fails
     * with the not-installed message.
     */
    private void installWechat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** A Wechat order created on the backend: its orderNo, payData and refererUrl. */
    private static JSONObject newOrder() throws Exception {
        // nanoTime keeps user names unique, since this class never resets the backend between
        // tests.
        Backend.User user = Backend.addUser("wx" + System.nanoTime(), "pw", 30, "");
        // The order is created by calling the backend directly with pay type 33; its result object
        // carries orderNo, payData and refererUrl.
        String url = "https://api.payments.example/v1/order/createOrder?pay_type=33&goods_price=6.00&goods_nums=1&goods_name=gems"
                + "&token=" + user.token + "&guid=" + user.guid;
        String body = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        return new JSONObject(body).getJSONObject("result");
    }

    private void waitFor(int count) throws InterruptedException {
        // Up to 500 rounds of idle and a 10 ms sleep, about five seconds of real time, until the
        // callback has heard count results.
        for (int i = 0; i < 500 && seen.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void withoutWechatPayFails() {
        // Without Wechat installed the failure is reported at once, before the call returns, so no
        // waiting is needed.
        ActivityResultRouter.pay(activity, "Wechat", "{\"mwebUrl\":\"https://h5.example/\"}", false, "1", "", callback);
        assertEquals("[failure 3 支付失败，没有安装微信]", seen.toString());
    }

    @Test
    public void webPageOpensAndPaidOrderSucceeds() throws Exception {
        installWechat();
        JSONObject order = newOrder();
        String orderNo = order.getString("orderNo");
        ActivityResultRouter.pay(activity, "Wechat", order.getString("payData"), false, orderNo, order.getString("refererUrl"), callback);

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BSSDKWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is the mwebUrl inside payData, and the order's refererUrl travels as the
        // "Referer" extra.
        assertEquals(new JSONObject(order.getString("payData")).getString("mwebUrl"), page.getStringExtra("url"));
        assertEquals(order.getString("refererUrl"), page.getStringExtra("Referer"));

        // A tick of virtual time sends a status query; the real sleep lets the HTTP answer arrive,
        // and it reports nothing while the order is unpaid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", seen.toString());
        Backend.markPaid(orderNo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(1);
        assertEquals("[success 支付成功]", seen.toString());
        // The next tick finds the order paid and asks no more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[success 支付成功]", seen.toString());
    }

    @Test
    public void unpaidOrderTimesOut() throws Exception {
        installWechat();
        JSONObject order = newOrder();
        ActivityResultRouter.pay(activity, "Wechat", order.getString("payData"), false, order.getString("orderNo"), "", callback);
        // 40 s of virtual time runs past all the queries, leaving the timeout failure as the only
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals("[failure 3 支付超时，没有查到支付结果]", seen.toString());
    }

    @Test
    public void orderPaidAfterTheLastQueryStaysTimedOut() throws Exception {
        installWechat();
        JSONObject order = newOrder();
        ActivityResultRouter.pay(activity, "Wechat", order.getString("payData"), false, order.getString("orderNo"), "", callback);
        // 35 queries, each answered unpaid or given up within its 900 ms timeout.
        for (int i = 1; i <= 35; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        // The sleep and idle let the last query's reply or timeout settle before the order is
        // paid, so a later payment can't change the result.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        Backend.markPaid(order.getString("orderNo"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failure 3 支付超时，没有查到支付结果]", seen.toString());
    }

    @Test
    public void callbackActivityAndActivityResultsReachOnPayResp() {
        // Sets up a pending Wechat payment so later results have a callback to reach; the list is
        // cleared because this call may already have reported a failure.
        ActivityResultRouter.pay(activity, "Wechat", "{}", false, "1", "", callback);
        seen.clear();
        // The callback activity passes its prepayId extra to the callback as the success result.
        Robolectric.buildActivity(WXCallbackActivity.class, new Intent().putExtra("prepayId", "wx-prepay-1")).setup();
        assertEquals("[success wx-prepay-1]", seen.toString());

        ActivityResultRouter.onActivityResult(activity, WxPayBase.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("prepayId", "wx-prepay-2"));
        // Only WxPayBase.REQUEST_CODE is routed to Wechat; request code 1 is ignored, and the
        // callback stays set after a first success.
        ActivityResultRouter.onActivityResult(activity, 1, Activity.RESULT_OK, new Intent().putExtra("prepayId", "other"));
        assertEquals("[success wx-prepay-1, success wx-prepay-2]", seen.toString());
    }
}
