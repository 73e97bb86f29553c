/*
 * Drives the host-facing adapter through AdapterFactory under Robolectric, with Backend answering
 * every request. The test records each QuickSDK notifier call in heard and each SDK event number
 * in events. setUp resets Backend, installs the notifiers, then runs the adapter's application
 * init, activity create, receiver registration and SDK init in that order, so every test starts
 * with an initialised SDK and "init" already heard. Tests call login, logout, exit and pay and
 * compare the last heard line or event number. tearDown unregisters the receiver and destroys the
 * activity, so no receiver is carried over to the next test.
 */
package com.quicksdk.apiadapter.landie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.activity.BSSDKShowActivity;
import com.mirino.sdk.even.EventManager;
import com.mirino.sdk.even.SDKEventReceiver;
import com.mirino.sdk.even.Subscribe;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.utils.UserInfoStore;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

/** The host's calls through AdapterFactory, and what its notifiers hear. */
@RunWith(RobolectricTestRunner.class)
public class AdapterFactoryTest {

    /**
     * Each private method is subscribed to one event number and appends that number to seen, so a
     * test can compare the order of events as a list string.
     */
    public static class Events extends SDKEventReceiver {
        /**
         * Copy-on-write because login events can arrive from OkHttp threads while the test thread
         * polls the list in waitFor.
         */
        final List<Integer> seen = new CopyOnWriteArrayList<>();

        @Subscribe(event = {1}) private void init() { seen.add(1); }
        @Subscribe(event = {4}) private void login() { seen.add(4); }
        @Subscribe(event = {13}) private void logout() { seen.add(13); }
        @Subscribe(event = {15}) private void exit() { seen.add(15); }
        @Subscribe(event = {16}) private void exitCancelled() { seen.add(16); }
    }

    /**
     * One line per notifier call, in call order; most tests read only its last element.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final Events events = new Events();
    private final AdapterFactory factory = new AdapterFactory();
    private Activity game;

    @Before
    public void setUp() {
        // start() returns at once after the first test, so the servers and proxy settings are
        // shared; reset() empties users, orders, reports and emulator state so no test sees
        // another's data.
        Backend.start();
        Backend.reset();
        // The setters chain, so all five notifiers are on the same QuickSDK instance before any
        // adapter call can report to them.
        QuickSDK.getInstance().setInitNotifier(new QuickSDK.InitNotifier() {
            public void onSuccess() { heard.add("init"); }
            public void onFailed(String message, String trace) { heard.add("init failed " + message); }
        }).setLoginNotifier(new QuickSDK.LoginNotifier() {
            public void onSuccess(UserInfo user) { heard.add("login " + user.getUID() + " " + user.getUserName() + " " + user.getToken()); }
            public void onFailed(String message, String trace) { heard.add("login failed " + message); }
        }).setLogoutNotifier(new QuickSDK.LogoutNotifier() {
            public void onSuccess() { heard.add("logout"); }
            public void onFailed(String message, String trace) { heard.add("logout failed " + message); }
        }).setPayNotifier(new QuickSDK.PayNotifier() {
            public void onSuccess(String sdkOrderId, String cpOrderId, String extras) { heard.add("paid " + cpOrderId); }
            public void onCancel(String cpOrderId) { heard.add("pay cancelled " + cpOrderId); }
            public void onFailed(String cpOrderId, String message, String trace) { heard.add("pay failed " + message); }
        }).setExitNotifier(new QuickSDK.ExitNotifier() {
            public void onSuccess() { heard.add("exit"); }
            public void onFailed(String message, String trace) { heard.add("exit failed " + message); }
        });
        // Application init runs before the activity exists, then onCreate with it, then SDK init;
        // the init test expects "init" as the very first heard line, so nothing may report
        // earlier.
        factory.adtActivity().onApplicationInit(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        factory.adtActivity().onCreate(game);
        // Registered before SDK init so that init's event 1 is the first entry in seen.
        BSSDK.getInstance().registerSDKEventReceiver(events);
        factory.adtSdk().init(game);
    }

    @After
    public void tearDown() {
        // BSSDK is a singleton, so a receiver left registered would go on collecting events during
        // later tests.
        BSSDK.getInstance().unregisterSDKEventReceiver(events);
        factory.adtActivity().onDestroy(game);
    }

    /** Runs the main looper (and its clock) until the condition holds; requests answer on OkHttp's threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after at most 300 rounds, which is 15 seconds of looper clock and about 6
        // seconds of real sleep.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            // Advancing the main looper's clock runs messages posted to the main thread, including
            // delayed ones, which a paused looper would otherwise hold back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives OkHttp's threads time to deliver their answers between looper
            // rounds.
            Thread.sleep(20);
        }
        // Checks once more after the loop so that a timeout fails the test here instead of passing
        // silently.
        assertTrue(condition.call());
    }

    /** The game's pay call; BSSDKShowActivity drops a start within a second of the last one. */
    private Intent pay(double amount) throws Exception {
        // Waiting a full second first keeps this start from being dropped as a repeat of an
        // earlier start in the same or the previous test.
        Thread.sleep(1000);
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp-1");
        order.setGoodsName("钻石");
        order.setCount(1);
        order.setAmount(amount);
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleName("勇者");
        factory.adtPay().pay(game, "", "", order, role);
        // Robolectric removes the intent it returns and gives null when nothing was started, so
        // each pay call's intent can be read only once.
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void initReportsSuccessAndShowsTheFloatBall() {
        // JUnit builds a new test object for every test, so heard and events start empty and index
        // 0 holds the first report from setUp's init.
        assertEquals("init", heard.get(0));
        assertEquals(1, (int) events.seen.get(0));
        assertTrue(BSSDK.getInstance().getSdkController().getWidgetManager().floatBallManager.visible);
    }

    @Test
    public void loginOfTheEmulatorUserReportsIt() throws Exception {
        // After reset the first added user gets guid 100001, a random token, and a name equal to
        // the account; age 30 makes the user an adult.
        Backend.User user = Backend.addUser("player", "secret", 30, "");
        // Makes sdk_userinfo answer with this user's token and guid; until the emulator is signed
        // in, that endpoint answers 404.
        Backend.signInEmulator(user);
        BSSDK.onTik = false;
        factory.adtUser().login(game);
        // The login answers come back on OkHttp threads, so the test polls until event 4 has been
        // seen.
        waitFor(() -> events.seen.contains(4));
        // The line holds uid, user name and token, which are Backend's guid, the account name
        // "player" and the random token.
        assertEquals("login " + user.guid + " player " + user.token, heard.get(heard.size() - 1));
        // check_token.html must have come through a CONNECT tunnel, that is, over https.
        assertTrue(Backend.overTls().contains("/ucentersdk/check_token.html"));
        // The sdk_acu report is a separate request that can land after the login event, hence a
        // second wait.
        waitFor(() -> !Backend.reports().isEmpty());
        assertEquals(user.guid, Backend.reports().get(0).get("guid"));
    }

    @Test
    public void loginWithARejectedTokenReportsFailureAndOpensTheLoginScreen() throws Exception {
        // This user was never added to Backend, so check_token matches no token and guid pair and
        // answers failure with the expired-login message.
        Backend.User stale = new Backend.User();
        stale.guid = "100999";
        stale.token = "stale";
        Backend.signInEmulator(stale);
        // Waits out BSSDKShowActivity's one-second guard so the login page started below is not
        // dropped.
        Thread.sleep(1000);
        factory.adtUser().login(game);
        waitFor(() -> heard.get(heard.size() - 1).startsWith("login failed"));
        // The failure text is Backend's check_token message, passed on unchanged to the notifier.
        assertEquals("login failed 登录已失效，请重新登录", heard.get(heard.size() - 1));
        // jumpcode selects the page BSSDKShowActivity shows; 0 is the fallback when the extra is
        // missing, and that would fail this comparison.
        assertEquals(BSSDKShowActivity.CODE_LOGIN, shadowOf(game).getNextStartedActivity().getIntExtra("jumpcode", 0));
    }

    @Test
    public void logoutClearsTheUserAndReportsIt() {
        // A token is stored first so the assertion below shows that logout cleared it to the empty
        // string.
        UserInfoStore.saveUserInfo("token", "100001", "player");
        factory.adtUser().logout(game);
        assertEquals("", UserInfoStore.getToken());
        // Logout reports at once: event 13 and the notifier line are both present right after the
        // call, with no waiting.
        assertEquals(13, (int) events.seen.get(events.seen.size() - 1));
        assertEquals("logout", heard.get(heard.size() - 1));
    }

    @Test
    public void exitAsksAndReportsOkAsSuccessAndCancelAsFailure() {
        // exit shows a confirm dialog; idling the looper lets it appear before ShadowAlertDialog
        // looks up the latest one.
        factory.adtSdk().exit(game);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button is reported through the exit notifier's onSuccess.
        assertEquals("exit", heard.get(heard.size() - 1));
        factory.adtSdk().exit(game);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling is reported through onFailed with the cancel text, not through a separate
        // callback.
        assertEquals("exit failed 已取消退出", heard.get(heard.size() - 1));
        // Event 1 comes from setUp's init, 15 from the confirmed exit and 16 from the cancelled
        // one; nothing else happened in between.
        assertEquals("[1, 15, 16]", events.seen.toString());
    }

    @Test
    public void payWhileLoggedInOpensThePayDialogWithThePrice() throws Exception {
        Backend.User user = Backend.addUser("player", "secret", 30, "");
        // Storing a token and guid that Backend knows makes the player count as logged in for the
        // pay call.
        UserInfoStore.saveUserInfo(user.token, user.guid, user.name);
        Intent started = pay(6);
        // The pay page's parameters travel as a serializable HashMap under paycode, carrying the
        // role name and cp order number from GameRoleInfo and OrderInfo.
        HashMap<?, ?> params = (HashMap<?, ?>) started.getSerializableExtra("paycode");
        assertEquals("勇者", params.get("role_name"));
        assertEquals("cp-1", params.get("cp_order_no"));
        // Builds the page from the same intent the game started, then idles so anything posted
        // during setup runs before the price is read.
        BSSDKShowActivity page = Robolectric.buildActivity(BSSDKShowActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView price = page.findViewById(ResourceUtils.getViewId(page, "tv_pay_dialog_pay_money"));
        // The double 6 prints as 6.0, followed by a space and the currency text.
        assertEquals("6.0 元", price.getText().toString());
    }

    @Test
    public void payFailureEventsReachTheHostAndNoSuccessFollows() throws Exception {
        Backend.User user = Backend.addUser("player", "secret", 30, "");
        UserInfoStore.saveUserInfo(user.token, user.guid, user.name);
        // The started intent is not needed here; the call only has to put a payment in progress.
        pay(6);
        // Posting event 11 directly, as the pay flow would, reaches the pay notifier's onFailed
        // with the posted text.
        EventManager.getInstance().post(11, "支付超时");
        assertEquals("pay failed 支付超时", heard.get(heard.size() - 1));
        // Resuming the game after a failure adds no line, so no success or further report follows
        // the failure.
        factory.adtActivity().onResume(game);
        assertEquals("pay failed 支付超时", heard.get(heard.size() - 1));
        // pay's own one-second sleep lets this second page start through; event 8 then also ends
        // in onFailed.
        pay(6);
        EventManager.getInstance().post(8, "下单失败");
        assertEquals("pay failed 下单失败", heard.get(heard.size() - 1));
    }

    @Test
    public void payWhileLoggedOutOpensTheLoginScreen() throws Exception {
        // Nothing was saved to UserInfoStore in this test, so pay opens the login page instead of
        // the pay page.
        Intent started = pay(6);
        assertEquals(BSSDKShowActivity.CODE_LOGIN, started.getIntExtra("jumpcode", 0));
    }

    @Test
    public void payWithoutAnOrderReportsFailure() {
        // A null order fails straight away through the pay notifier; no page is started and
        // nothing needs waiting for.
        factory.adtPay().pay(game, "", "", null, new GameRoleInfo());
        assertEquals("pay failed 没有订单信息", heard.get(heard.size() - 1));
    }
}
