/*
 * Drives one full session through the channel adapter the way a host app would, under Robolectric:
 * it starts the backend, seeds and signs in a player, sets the host notifiers and an SDK event
 * receiver, then calls init, login, pay, logout and exit in that order. Every notifier call is
 * appended to heard and printed, so waitFor can poll heard while the main looper is advanced by
 * hand. The pay step builds the started pay activity separately and feeds its result back to the
 * game activity. The exit step confirms the dialog the adapter shows.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.activity.BSSDKShowActivity;
import com.mirino.sdk.even.SDKEventReceiver;
import com.mirino.sdk.even.Subscribe;
import com.mirino.sdk.openbean.BaseResponse;
import com.mirino.sdk.openbean.CheckTokenEntity;
import com.mirino.sdk.utils.ResourceUtils;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import backend.Backend;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The start: plays the game and the host framework against the backend stand-in. Run it with
 * {@code mvn -B -q test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /** Held so that the quieter level stays (the logging system keeps loggers weakly). */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    /**
     * Filled only by host(); the login wait searches its toString, so any line containing "login"
     * ends the wait, including "login failed".
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /** Prints every SDK event the game may receive, with its payload. */
    public static class Events extends SDKEventReceiver {
        @Subscribe(event = {1}) private void init(Object d) { event(1, "init", d); }
        @Subscribe(event = {4}) private void login(BaseResponse<CheckTokenEntity> d) {
            // Reads getData() twice; a response with null data throws here, and EventManager
            // catches and logs that exception instead of passing it on.
            event(4, "logged in", d.getData().bs_uname + " guid=" + d.getData().bs_guid);
        }
        @Subscribe(event = {5}) private void loginFailed(Object d) { event(5, "login failed", d); }
        @Subscribe(event = {6}) private void loginClosed(Object d) { event(6, "login screen closed", d); }
        @Subscribe(event = {7}) private void order(Object d) { event(7, "order created", d); }
        @Subscribe(event = {8}) private void orderFailed(Object d) { event(8, "order failed", d); }
        @Subscribe(event = {9}) private void payClosed(Object d) { event(9, "pay closed", d); }
        @Subscribe(event = {10}) private void paid(Object d) { event(10, "paid", d); }
        @Subscribe(event = {11}) private void payFailed(Object d) { event(11, "pay failed", d); }
        @Subscribe(event = {13}) private void logout(Object d) { event(13, "logged out", d); }
        @Subscribe(event = {15}) private void exit(Object d) { event(15, "exit", d); }
        @Subscribe(event = {16}) private void exitCancelled(Object d) { event(16, "exit cancelled", d); }

        /**
         * Shared printer for every handler; the payload goes through string concatenation, so a
         * null payload prints as "null".
         */
        private static void event(int id, String what, Object data) {
            System.out.println("SDK event " + id + " (" + what + "): " + data);
        }
    }

    /**
     * Records a notifier line for waitFor and echoes it; every anonymous notifier below goes
     * through here.
     */
    private void host(String line) {
        heard.add(line);
        System.out.println("host notifier: " + line);
    }

    /** The visible texts of a window, in view order. */
    private static String texts(View view) {
        // Depth-first: a TextView's own text comes before its children's, so a window with a title
        // and two buttons gives " [title] [OK] [Cancel]" in tree order.
        StringBuilder out = new StringBuilder();
        // Hidden or empty TextViews are skipped; a Button is a TextView, so button labels are
        // included too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        // Only groups are descended into; a leaf that is not a TextView adds nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Runs the main looper until the condition holds; the SDK's requests answer on other threads. */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // At most 300 rounds of 50 ms simulated looper time plus 20 ms real sleep, about 6 s of
        // wall time, so work posted to the main looper from worker threads gets run.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that became true in the last round
        // passes instead of failing.
        if (!condition.call()) {
            throw new AssertionError("no " + what);
        }
    }

    /**
     * One ordered scenario; each step relies on the one before having finished, so the steps
     * cannot be reordered or run alone.
     */
    @Test
    public void play() throws Exception {
        Backend.start();
        // Set after start and kept at WARNING through the static SERVER_LOG reference, which
        // quiets per-request server logging.
        SERVER_LOG.setLevel(Level.WARNING);
        // The player is created, credited and signed in before the adapter's login runs.
        Backend.User player = Backend.addUser("player", "secret", 30, "");
        Backend.credit(player, "10");
        Backend.signInEmulator(player);

        // The game's notifiers, set through the host.
        QuickSDK.getInstance().setInitNotifier(new QuickSDK.InitNotifier() {
            // Each notifier forwards to host(), so heard records the order in which the adapter
            // reported results.
            public void onSuccess() { host("init success"); }
            public void onFailed(String message, String trace) { host("init failed: " + message); }
        }).setLoginNotifier(new QuickSDK.LoginNotifier() {
            public void onSuccess(UserInfo user) {
                host("login success: uid=" + user.getUID() + " name=" + user.getUserName() + " token=" + user.getToken());
            }
            public void onFailed(String message, String trace) { host("login failed: " + message); }
        }).setLogoutNotifier(new QuickSDK.LogoutNotifier() {
            public void onSuccess() { host("logout success"); }
            public void onFailed(String message, String trace) { host("logout failed: " + message); }
        }).setPayNotifier(new QuickSDK.PayNotifier() {
            public void onSuccess(String sdkOrderId, String cpOrderId, String extras) {
                host("pay success: sdkOrderId=" + sdkOrderId + " cpOrderId=" + cpOrderId + " extras=" + extras);
            }
            public void onCancel(String cpOrderId) { host("pay cancelled: " + cpOrderId); }
            public void onFailed(String cpOrderId, String message, String trace) { host("pay failed: " + cpOrderId + " " + message); }
        }).setExitNotifier(new QuickSDK.ExitNotifier() {
            public void onSuccess() { host("exit success"); }
            public void onFailed(String message, String trace) { host("exit failed: " + message); }
        });
        // Registered before init because EventManager.post delivers synchronously, so an event
        // posted before registration would never reach this receiver.
        Events events = new Events();
        BSSDK.getInstance().registerSDKEventReceiver(events);

        // The host loads the channel adapter by name and hands it the application and the game.
        IAdapterFactory factory = (IAdapterFactory) Class.forName("com.quicksdk.apiadapter.landie.AdapterFactory")
                .getDeclaredConstructor().newInstance();
        // onApplicationInit runs before the activity is built, and host is set before setup(),
        // because GameActivity.onCreate calls host.onCreate.
        factory.adtActivity().onApplicationInit(RuntimeEnvironment.getApplication());
        GameActivity.host = factory.adtActivity();
        // setup() drives create, start and resume, so the adapter sees onCreate and onResume here.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();

        factory.adtSdk().init(game.get());
        // Runs the main-looper work that init posted before login starts.
        shadowOf(Looper.getMainLooper()).idle();

        factory.adtUser().login(game.get());
        waitFor("login", () -> heard.toString().contains("login"));

        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp-20240001");
        order.setGoodsName("60 钻石");
        order.setCount(1);
        order.setAmount(6);
        order.setExtrasParams("server=1");
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleName("勇者");
        // pay starts an activity for result; Robolectric only records the start, so the test
        // builds that activity itself from the recorded intent.
        factory.adtPay().pay(game.get(), "host-0001", "", order, role);
        ShadowActivity.IntentForResult started = shadowOf(game.get()).getNextStartedActivityForResult();
        // Paused first, as when another activity comes to the front, so the adapter sees onPause
        // before the pay screen exists.
        game.pause();
        ActivityController<BSSDKShowActivity> pay = Robolectric.buildActivity(BSSDKShowActivity.class, started.intent).setup();
        GridView channels = pay.get().findViewById(ResourceUtils.getViewId(pay.get(), "gv_pay_dialog_type"));
        // The channel grid fills only after a network answer, so the test waits for at least one
        // child.
        waitFor("pay channels", () -> channels.getChildCount() > 0);
        System.out.println("pay dialog:" + texts(pay.get().getWindow().getDecorView()));
        // Pays with the balance, the last channel.
        channels.getChildAt(channels.getChildCount() - 1)
                .findViewById(ResourceUtils.getViewId(pay.get(), "rl_pay_center_type_root")).performClick();
        // Lets the work posted by the channel click run before the pay button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        pay.get().findViewById(ResourceUtils.getViewId(pay.get(), "btn_pay_dialog_pay")).performClick();
        // The pay activity finishing is taken as the sign that its result has been set.
        waitFor("pay result", () -> pay.get().isFinishing());
        pay.pause().stop().destroy();
        // The recorded intent matches the original request code; the result then reaches the
        // adapter through GameActivity.onActivityResult and host.onActivityResult.
        shadowOf(game.get()).receiveResult(started.intent, shadowOf(pay.get()).getResultCode(), shadowOf(pay.get()).getResultIntent());
        game.resume();

        factory.adtUser().logout(game.get());
        shadowOf(Looper.getMainLooper()).idle();

        factory.adtSdk().exit(game.get());
        shadowOf(Looper.getMainLooper()).idle();
        // The exit call shows an AlertDialog; the latest dialog is taken to be it, and its
        // positive button confirms the exit.
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("exit dialog:" + texts(exit.getWindow().getDecorView()));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        game.pause().stop().destroy();
        // Unregistered only after destroy, so the receiver can still print the exit events.
        BSSDK.getInstance().unregisterSDKEventReceiver(events);
    }
}
