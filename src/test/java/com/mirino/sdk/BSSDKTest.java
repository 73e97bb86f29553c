/*
 * Checks that BSSDK delivers events to a registered SDKEventReceiver, whose @Subscribe methods are
 * picked by event number, and that nothing arrives after unregistering. It also checks that init
 * sets up pay handlers, so ActivityResultRouter.pay answers differently for an unknown type,
 * Wechat and Alipay. Recorder appends one string per event, so the order of delivery is compared
 * as a whole list.
 */
package com.mirino.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.mirino.sdk.even.EventManager;
import com.mirino.sdk.even.SDKEventReceiver;
import com.mirino.sdk.even.Subscribe;
import com.mirino.sdk.openbean.BaseResponse;
import com.mirino.sdk.pay.ActivityResultRouter;
import com.mirino.sdk.pay.core.PayResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BSSDKTest {

    /**
     * Handlers are private and take no argument, a BaseResponse or a String, to match what each
     * event carries; events 5 and 16 share one handler.
     */
    static class Recorder extends SDKEventReceiver {
        final List<String> seen = new ArrayList<>();

        @Subscribe(event = {1})
        private void onInit() {
            seen.add("1");
        }

        @Subscribe(event = {4})
        private void onLogin(BaseResponse<?> response) {
            seen.add("4:" + response.getMessage());
        }

        @Subscribe(event = {5, 16})
        private void onFailed(String message) {
            seen.add("5/16:" + message);
        }

        @Subscribe(event = {13})
        private void onLogout() {
            seen.add("13");
        }

        @Subscribe(event = {15})
        private void onExit() {
            seen.add("15");
        }
    }

    /**
     * Idles so the exit dialog is showing, clicks the given button, then idles again so events
     * posted on the main looper reach the recorder before any assertion.
     */
    private static void clickExitDialog(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeredReceiverGetsEventsUntilUnregistered() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BSSDK sdk = BSSDK.getInstance();
        Recorder recorder = new Recorder();
        sdk.registerSDKEventReceiver(recorder);

        // init yields event 1 and the posted 4 and 5 arrive with their payloads. Logout then
        // yields 13, a confirmed exit 15, and a cancelled exit a 5 or 16 carrying the cancel
        // message.
        sdk.init(activity);
        BaseResponse<Object> login = new BaseResponse<>();
        login.setMessage("user");
        EventManager.getInstance().post(4, login);
        EventManager.getInstance().post(5, "bad token");
        sdk.logout(activity, null);
        sdk.exit(activity, null);
        clickExitDialog(DialogInterface.BUTTON_POSITIVE);
        sdk.exit(activity, null);
        clickExitDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[1, 4:user, 5/16:bad token, 13, 15, 5/16:已取消退出]", recorder.seen.toString());

        // After unregistering, init, failure and logout events add nothing, so the list keeps its
        // six entries.
        sdk.unregisterSDKEventReceiver(recorder);
        EventManager.getInstance().post(1);
        EventManager.getInstance().post(5, "again");
        sdk.logout(activity, null);
        assertEquals(6, recorder.seen.size());
    }

    @Test
    public void initRegistersWechatAndAlipayHandlers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BSSDK.getInstance().init(activity);
        final List<String> seen = new ArrayList<>();
        PayResultCallback<String> callback = new PayResultCallback<String>() {
            @Override
            public void onStart(Activity who) {
                seen.add("start");
            }

            @Override
            public void onSuccess(Activity who, String result) {
            }

            @Override
            public void onFailure(Activity who, int code, String message) {
                seen.add(message);
            }
        };
        // An unknown pay type fails at once with the not-supported message and never calls
        // onStart.
        ActivityResultRouter.pay(activity, "Unknown", "{}", false, "o1", "", callback);
        assertEquals("[支付类型暂不支持]", seen.toString());
        // Cleared so that index 0 below is the Wechat answer and index 1 the Alipay one.
        seen.clear();
        // No WeChat app here: the Wechat handler answers with its own failure.
        ActivityResultRouter.pay(activity, "Wechat", "{\"mwebUrl\":\"https://pay.example/\"}", false, "o1", "", callback);
        assertEquals(1, seen.size());
        assertNotEquals("支付类型暂不支持", seen.get(0));
        // The Alipay handler starts its pay task.
        ActivityResultRouter.pay(activity, "Alipay", "order=o1", false, "o1", "", callback);
        // The Alipay handler calls onStart instead of failing, so the second entry is start.
        assertEquals("start", seen.get(1));
    }
}
