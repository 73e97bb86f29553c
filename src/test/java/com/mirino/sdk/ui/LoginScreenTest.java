/*
 * Drives the SDK's login screen under Robolectric. A plain Activity acts as the game, BSSDK is
 * initialised on it, and an Events receiver records which SDK events arrive. Each test starts from
 * a reset Backend holding one user and an empty UserInfoStore, opens BSSDKShowActivity with the
 * login jump code, then fills and clicks the form or sends the back key. Replies arrive off the
 * main thread, so tests poll with waitUntil, which keeps draining the main looper, before they
 * check events, the stored session, toasts and the fragment back stack.
 */
package com.mirino.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.activity.BSSDKShowActivity;
import com.mirino.sdk.even.SDKEventReceiver;
import com.mirino.sdk.even.Subscribe;
import com.mirino.sdk.openbean.BaseResponse;
import com.mirino.sdk.ui.main.fragment.MainFragment;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.utils.UserInfoStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

/**
 * Job 3: the login screen that BSSDKShowActivity shows for code 1050.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    static class Events extends SDKEventReceiver {
        /**
         * Event numbers are stored as strings in arrival order, so one toString compares the whole
         * history, for example "[4]" for a single event 4.
         */
        final List<String> seen = new ArrayList<>();

        /**
         * Subscribed to event 4; the payload is never inspected, only that the event fired.
         */
        @Subscribe(event = {4})
        private void onLogin(BaseResponse<?> response) {
            seen.add("4");
        }

        @Subscribe(event = {6})
        private void onLoginClosed() {
            seen.add("6");
        }
    }

    private final Events events = new Events();
    private Activity game;
    /**
     * Backend's record of the account added in setUp; its token and guid are the values
     * UserInfoStore must hold after a successful login.
     */
    private Backend.User user;

    /**
     * Polls done up to 500 times, idling the main looper and sleeping 10 ms between tries, so it
     * gives up after roughly five seconds without failing; the caller's asserts then report the
     * failure. The last idle runs work posted by the final callback even when done was already
     * true on the first check.
     */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // start comes before reset so the server is running when its state is cleared, and reset
        // makes each test see only the user added next.
        Backend.start();
        Backend.reset();
        user = Backend.addUser("player", "secret", 30, "");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // init must come before the receiver is registered and before any login call, since both
        // go through the singleton bound to game.
        BSSDK.getInstance().init(game);
        BSSDK.getInstance().registerSDKEventReceiver(events);
        UserInfoStore.clearUserInfo();
    }

    @After
    public void tearDown() {
        BSSDK.getInstance().unregisterSDKEventReceiver(events);
    }

    /**
     * Builds the login screen directly instead of through BSSDK.login; the idle lets the fragment
     * transactions committed during setup finish so the form views exist.
     */
    private BSSDKShowActivity openLoginScreen() throws Exception {
        Intent intent = new Intent(game, BSSDKShowActivity.class).putExtra("jumpcode", BSSDKShowActivity.CODE_LOGIN);
        BSSDKShowActivity screen = Robolectric.buildActivity(BSSDKShowActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private void submit(Activity screen, String account, String password) {
        ((EditText) screen.findViewById(ResourceUtils.getViewId(screen, "et_login_account"))).setText(account);
        ((EditText) screen.findViewById(ResourceUtils.getViewId(screen, "et_login_password"))).setText(password);
        screen.findViewById(ResourceUtils.getViewId(screen, "btn_login")).performClick();
    }

    @Test
    public void noTokenOpensLoginFormAndGoodAccountLogsIn() throws Exception {
        // No token was saved in setUp, so login must start BSSDKShowActivity rather than log in
        // silently.
        BSSDK.getInstance().login(game, null);
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(BSSDKShowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(BSSDKShowActivity.CODE_LOGIN, started.getIntExtra("jumpcode", 0));

        // Robolectric only records the start, so the screen is built from the captured intent to
        // keep its jumpcode extra.
        BSSDKShowActivity screen = Robolectric.buildActivity(BSSDKShowActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // MainFragment and its first page.
        assertEquals(2, screen.getFragmentManager().getBackStackEntryCount());

        submit(screen, "player", "secret");
        waitUntil(() -> events.seen.contains("4"));
        // Exactly one event: 4 and not 6, the event that back on the first page posts, so a
        // successful login does not also report the screen closing.
        assertEquals("[4]", events.seen.toString());
        assertEquals(user.token, UserInfoStore.getToken());
        assertEquals(user.guid, UserInfoStore.getGuid());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        BSSDKShowActivity screen = openLoginScreen();
        submit(screen, "player", "wrong");
        waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("", UserInfoStore.getToken());
        assertTrue(events.seen.isEmpty());
    }

    @Test
    public void emptyFieldIsRefusedWithoutRequest() throws Exception {
        BSSDKShowActivity screen = openLoginScreen();
        submit(screen, "player", "");
        // Both refusals are checked with no waitUntil, because the toast is shown synchronously on
        // the click before any request.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        submit(screen, "", "secret");
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        // Backend.requests lists the paths it served, so the absence of the login path shows
        // validation stopped both submits client side.
        assertFalse(Backend.requests().contains("/ucentersdk/login.html"));
    }

    @Test
    public void backAtFirstPagePostsSixAndCloses() throws Exception {
        BSSDKShowActivity screen = openLoginScreen();
        // onKeyDown returning true means the screen consumed back itself and posted event 6,
        // rather than leaving it to the default finish.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[6]", events.seen.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backOnALaterPageReturnsToTheFirstPage() throws Exception {
        BSSDKShowActivity screen = openLoginScreen();
        // MainFragment lives in the fl_sdk_parent container; showPage(1) pushes a later page,
        // raising the back stack from 2 to 3.
        MainFragment main = (MainFragment) screen.getFragmentManager().findFragmentById(ResourceUtils.getViewId(screen, "fl_sdk_parent"));
        main.showPage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, screen.getFragmentManager().getBackStackEntryCount());
        // Back here pops one entry, 3 to 2, posts no event and keeps the screen open, unlike back
        // on the first page.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.getFragmentManager().getBackStackEntryCount());
        assertTrue(events.seen.isEmpty());
        assertFalse(screen.isFinishing());
    }
}
