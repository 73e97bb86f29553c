/*
 * Runs the pay plugin's PayTask against the local Backend and checks the TaskMessage its callback
 * receives for each function code. setUp creates a user and an order through the backend, keeps
 * the order number for the request body and clears the request log, so each test sees only the
 * plugin's own requests. run drives one task and pumps the main looper until the callback fires.
 * summary flattens a message into one comparable string: funcode, status, respCode, errorCode and
 * respMsg.
 */
package app.pay.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ipaynow.plugin.conf.code.FUNCODE_CODE;
import com.ipaynow.plugin.conf.code.SERVICE_CODE;
import com.ipaynow.plugin.conf.flags.BASIC_STATUS_CODE;
import com.ipaynow.plugin.core.task.dto.TaskMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Collections;

import backend.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class PayTaskTest {

    private String orderNo;
    private String body;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        Backend.User user = Backend.addUser("plugin", "pw", 30, "");
        String url = "https://api.payments.example/v1/order/createOrder?pay_type=32&goods_price=6.00&goods_nums=1&goods_name=gems"
                + "&token=" + user.token + "&guid=" + user.guid;
        String answer = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        orderNo = new JSONObject(answer).getJSONObject("result").getString("orderNo");
        body = "appId=1500000001&mhtOrderNo=" + orderNo;
        Backend.requests().clear();
    }

    /** Runs a PayTask the way the plugin does and returns the message its callback got. */
    private static TaskMessage run(FUNCODE_CODE funcode, String body) throws InterruptedException {
        // One-element array so the lambda, which cannot assign a local, can hand the message out.
        final TaskMessage[] got = new TaskMessage[1];
        new PayTask(message -> got[0] = message, SERVICE_CODE.PAY_SERVICE, funcode, null)
                .execute(new String[]{"funcode=" + funcode.getCode() + "&" + body});
        // At most 1500 rounds of idling the main looper and sleeping 10 ms, about 15 s. If the
        // callback never fires, null is returned and summary will fail on it.
        for (int i = 0; i < 1500 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got[0];
    }

    private static String summary(TaskMessage m) {
        return m.funcode + " " + m.status + " " + m.respCode + " " + m.errorCode + " " + m.respMsg;
    }

    @Test
    public void eachFunctionCodeReachesItsHandler() throws Exception {
        TaskMessage post = run(FUNCODE_CODE.POST, body);
        // A successful POST has null errorCode and respMsg and echoes the order number in its
        // mask.
        assertEquals("POST HANDLE_SUCCESS A001 null null", summary(post));
        assertEquals(orderNo, post.mask.get("mhtOrderNo"));
        assertEquals("BACKUP_POST HANDLE_SUCCESS A001 null null", summary(run(FUNCODE_CODE.BACKUP_POST, body)));
        TaskMessage signed = run(FUNCODE_CODE.SIGNED_REQUEST, body);
        assertEquals("SIGNED_REQUEST HANDLE_SUCCESS A001 null null", summary(signed));
        assertEquals(orderNo, signed.mask.get("mhtOrderNo"));
        // POST and BACKUP_POST both hit /post, and only the signed call hits /signed.
        assertEquals("[/post, /post, /signed]", Backend.requests().toString());
    }

    @Test
    public void queryAsksAgainWhilePendingThreePostsAtMost() throws Exception {
        // The order is unpaid, so the query keeps asking while transStatus is A003 and stops after
        // three /post calls. It still reports handler success.
        TaskMessage pending = run(FUNCODE_CODE.QUERY, body);
        assertEquals("QUERY HANDLE_SUCCESS A001 null null", summary(pending));
        assertEquals("A003", pending.mask.get("transStatus"));
        assertEquals(3, Collections.frequency(Backend.requests(), "/post"));

        Backend.requests().clear();
        // Once paid, the first answer is final: one /post and transStatus A001.
        Backend.markPaid(orderNo);
        assertEquals("A001", run(FUNCODE_CODE.QUERY, body).mask.get("transStatus"));
        assertEquals("[/post]", Backend.requests().toString());
    }

    @Test
    public void serverErrorsAndDeadServer() throws Exception {
        // An unknown order comes back as a handled error with respCode A002, the server's code
        // PE011 and its message.
        assertEquals("POST HANDLE_ERROR A002 PE011 订单不存在", summary(run(FUNCODE_CODE.POST, "appId=1&mhtOrderNo=none")));
        assertEquals("QUERY HANDLE_ERROR A002 PE011 订单不存在", summary(run(FUNCODE_CODE.QUERY, "appId=1&mhtOrderNo=none")));
        // A message without "code#" is paired with the response code.
        assertEquals("QUERY HANDLE_ERROR A002 A002 缺少参数mhtOrderNo", summary(run(FUNCODE_CODE.QUERY, "appId=1")));

        // The backend spoils the next signed answer, so signature checking fails with status E01.
        Backend.tamperNextSigned();
        assertEquals("SIGNED_REQUEST HANDLE_ERROR E01 PE011 验签失败", summary(run(FUNCODE_CODE.SIGNED_REQUEST, body)));

        // Points the HTTPS proxy at a port that was bound and released, so nothing listens there
        // and the call ends in the network-timeout status. The old proxy port is restored in
        // finally, so later tests reach the backend again.
        String port = System.getProperty("https.proxyPort");
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
        socket.close();
        try {
            assertEquals("POST HANDLE_NET_TIME_OUT E02 PE002 网络通讯超时", summary(run(FUNCODE_CODE.POST, body)));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }
}
