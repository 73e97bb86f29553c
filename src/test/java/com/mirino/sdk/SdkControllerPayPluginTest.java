/*
 * Sends real plugin orders through SdkController, acting as the plugin's result receiver, and
 * checks which pay event message reaches a registered receiver. newPluginOrder makes a user and an
 * order on the backend and rebuilds the form string from the order's payData. waitFor pumps the
 * main looper until a message arrives. The three cases are an unpaid order, a paid one, and an
 * order the server does not know.
 */
package com.mirino.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.mirino.sdk.even.SDKEventReceiver;
import com.mirino.sdk.even.Subscribe;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import backend.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class SdkControllerPayPluginTest {

    /**
     * One handler for events 9, 10 and 11, so only the message text tells the outcomes apart.
     */
    static class Events extends SDKEventReceiver {
        final List<String> seen = new ArrayList<>();

        @Subscribe(event = {9, 10, 11})
        private void onPay(String message) {
            seen.add(message);
        }
    }

    /** The data type 5 form of a new order, sent the way the pay dialog sends it. */
    private static String[] newPluginOrder() throws Exception {
        // A name made unique with nanoTime gives each call its own user.
        Backend.User user = Backend.addUser("form" + System.nanoTime(), "pw", 30, "");
        String url = "https://api.payments.example/v1/order/createOrder?pay_type=32&goods_price=6.00&goods_nums=1&goods_name=gems"
                + "&token=" + user.token + "&guid=" + user.guid;
        JSONObject result = new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()
                .body().string()).getJSONObject("result");
        JSONObject data = new JSONObject(result.getString("payData"));
        // TreeMap sorts the fields by key, so the form has a fixed order; only mhtReserved is
        // URL-encoded.
        TreeMap<String, String> fields = new TreeMap<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, key.equals("mhtReserved") ? URLEncoder.encode(data.getString(key), "UTF-8") : data.getString(key));
        }
        StringBuilder form = new StringBuilder();
        for (String key : fields.keySet()) {
            // Every pair, mhtSignature included, is followed by '&', and mhtSignature is then
            // appended once more as the last pair.
            form.append(key).append('=').append(fields.get(key)).append('&');
        }
        form.append("mhtSignature=").append(fields.get("mhtSignature"));
        // Index 0 is the order number for Backend.markPaid, index 1 the form for pay.
        return new String[]{result.getString("orderNo"), form.toString()};
    }

    private static void waitFor(List<String> seen) throws InterruptedException {
        // Up to 1000 rounds of idle and 10 ms sleep, about 10 s. On timeout it returns quietly,
        // and the next assert shows the empty list.
        for (int i = 0; i < 1000 && seen.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void pluginResultReachesTheEventItsCodeMapsTo() throws Exception {
        Backend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkController controller = BSSDK.getInstance().getSdkController();
        // Replaces the controller's plugin with one initialised on this activity.
        controller.payPlugin = IpaynowPlugin.getInstance().init(activity);
        Events events = new Events();
        BSSDK.getInstance().registerSDKEventReceiver(events);

        String[] order = newPluginOrder();
        // The controller is set as result receiver again before each pay. It turns the plugin's
        // result into one of the pay events.
        controller.payPlugin.setCallResultReceiver(controller).pay(order[1]);
        waitFor(events.seen);
        // An unpaid order ends in the unknown-state message with the no-result reason.
        assertEquals("[交易状态:未知\n原因:未查到支付结果]", events.seen.toString());

        events.seen.clear();
        order = newPluginOrder();
        Backend.markPaid(order[0]);
        controller.payPlugin.setCallResultReceiver(controller).pay(order[1]);
        waitFor(events.seen);
        assertEquals("[支付成功]", events.seen.toString());

        events.seen.clear();
        // Hand-written form for a missing order; the failure message includes error code PE011.
        controller.payPlugin.setCallResultReceiver(controller).pay("funcode=PP001&appId=1&mhtOrderNo=none");
        waitFor(events.seen);
        assertEquals("[交易状态:失败\n错误码:PE011\n原因:订单不存在]", events.seen.toString());
        BSSDK.getInstance().unregisterSDKEventReceiver(events);
    }
}
