/*
 * Uses ApiClient's builder to call the local Backend and checks which callback hears each outcome.
 * enqueue and execute both deliver parsed BaseResponse objects on the main looper. A reply that
 * the server marks unsuccessful still goes to onSuccess, with isSuccess false. An HTTP error
 * status goes to onFailure. A dropped connection goes to onError as an IOException. Because
 * replies arrive from other threads, tests sleep and pump the main looper until a callback fires.
 */
package com.mirino.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mirino.sdk.callback.ActivityResponseCallback;
import com.mirino.sdk.callback.ResponseCallback;
import com.mirino.sdk.openbean.BaseResponse;
import com.mirino.sdk.openbean.CheckTokenEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * Each callback adds to this list, so a non-empty list means some callback fired.
     */
    private final List<Object> got = new ArrayList<>();
    private Backend.User user;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        // A 20-year-old user with an ID, so the token check has age and ID values to return.
        user = Backend.addUser("player", "secret", 20, "11010519491231002X");
    }

    private void awaitResult() throws Exception {
        // Up to 500 rounds of a 10 ms sleep and then an idle, about five seconds; failing with "no
        // callback" keeps a hang from passing quietly.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("no callback", got.isEmpty());
    }

    private Map<String, String> tokenParams(String token, String guid) {
        // Each value is sent under both a prefixed and a plain key, so the request is accepted
        // whichever key the endpoint reads.
        Map<String, String> map = new HashMap<>();
        map.put("bs_token", token);
        map.put("bs_guid", guid);
        map.put("token", token);
        map.put("guid", guid);
        return map;
    }

    @Test
    public void getAndPostReachBackendAndOverridesGetParsedResponseOnMainThread() throws Exception {
        ApiClient.getInstance().url("http://api.vendor.example/ucentersdk/check_token.html")
                .params(tokenParams(user.token, user.guid))
                .enqueue(new ResponseCallback<BaseResponse<CheckTokenEntity>>() {
                    @Override
                    public void onSuccess(BaseResponse<CheckTokenEntity> response) {
                        // The first element records whether onSuccess ran on the main looper.
                        got.add(Looper.myLooper() == Looper.getMainLooper());
                        got.add(response.getData());
                    }
                });
        awaitResult();
        assertEquals(true, got.get(0));
        CheckTokenEntity entity = (CheckTokenEntity) got.get(1);
        assertEquals(user.guid, entity.bs_guid);
        assertEquals(20, entity.age);
        assertEquals("11010519491231002X", entity.idCard);

        // A url ending in "?" still carries its params as the query.
        got.clear();
        Map<String, String> order = new HashMap<>();
        order.put("orderNo", "NO-1");
        // The order status call goes through execute with a 5000 ms timeout; an order number the
        // backend doesn't know gets a message rather than an error.
        ApiClient.getInstance().url("https://api.orders.example/v1/order/getOrderStatus?").params(order).timeout(5000)
                .execute(new ResponseCallback<BaseResponse<Object>>() {
                    @Override
                    public void onSuccess(BaseResponse<Object> response) {
                        got.add(response.getMessage());
                    }
                });
        awaitResult();
        assertEquals("订单不存在", got.get(0));
        assertEquals("NO-1", Backend.sent("/v1/order/getOrderStatus").get("orderNo"));

        got.clear();
        Map<String, String> form = tokenParams(user.token, user.guid);
        form.put("userName", "newName");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // post() sends the map as a form. The backend renames the user, so user.name shows the
        // change was applied.
        ApiClient.getInstance().post("https://api.example/ucentersdk/modifyUserNamePwd.html").params(form)
                .execute(new ActivityResponseCallback<BaseResponse<Object>>(activity) {
                    @Override
                    public void onResponse(BaseResponse<Object> response) {
                        got.add(response.getMessage());
                    }
                });
        awaitResult();
        assertEquals("修改成功", got.get(0));
        assertEquals("newName", user.name);
    }

    @Test
    public void serverFailureMessageReachesCaller() throws Exception {
        ApiClient.getInstance().url("http://api.vendor.example/ucentersdk/check_token.html")
                .params(tokenParams("unknown", user.guid))
                .enqueue(new ResponseCallback<BaseResponse<CheckTokenEntity>>() {
                    @Override
                    public void onSuccess(BaseResponse<CheckTokenEntity> response) {
                        // A rejected token still parses and reaches onSuccess; the failure shows
                        // only in isSuccess and the message.
                        got.add(response.isSuccess() + ":" + response.getMessage());
                    }
                });
        awaitResult();
        assertEquals("false:登录已失效，请重新登录", got.get(0));
    }

    @Test
    public void errorStatusAndDroppedConnectionReachFailure() throws Exception {
        // An unknown path answers 404.
        ApiClient.getInstance().url("https://api.example/ucentersdk/missing.html")
                .params(tokenParams(user.token, user.guid))
                .enqueue(new ResponseCallback<BaseResponse<Object>>() {
                    @Override
                    public void onFailure(Exception e) {
                        got.add(e.getMessage());
                    }
                });
        awaitResult();
        // The message is attached to the assert, so a failure shows what arrived instead of the
        // 404.
        assertTrue(String.valueOf(got.get(0)), String.valueOf(got.get(0)).startsWith("HTTP 404"));

        // The proxy that carries every call is gone: the connection is refused.
        got.clear();
        String port = System.getProperty("http.proxyPort");
        // Binding to port 0 takes a free port, and closing it leaves nothing listening there, so
        // connecting through that proxy is refused.
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        socket.close();
        try {
            ApiClient.getInstance().url("http://offline.example/ucentersdk/check_token.html")
                    .enqueue(new ResponseCallback<BaseResponse<Object>>() {
                        @Override
                        public void onError(Exception e) {
                            got.add(e);
                        }
                    });
            awaitResult();
        } finally {
            // The proxy port is restored even if the wait fails, because other tests send every
            // call through it.
            System.setProperty("http.proxyPort", port);
        }
        // A refused connection reaches onError as an IOException.
        assertTrue(got.get(0) instanceof java.io.IOException);
    }
}
