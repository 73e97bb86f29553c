/*
 * Covers real-name checks and play-time limits against the local Backend stub. IDBindActivity
 * enables submit only for a valid name and ID and sends the pair for a server check. On success it
 * posts event 22, stores the age and ID and opens a notice matched to the age band.
 * PlayTimeLimiter and DialogInfoActivity send health reports; a minor over the limit gets a dialog
 * that can't be dismissed. Closing that dialog posts event 15 and kills the process. Network
 * replies come back on other threads, so tests pump the main looper while they wait.
 */
package com.mirino.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.even.SDKEventReceiver;
import com.mirino.sdk.even.Subscribe;
import com.mirino.sdk.utils.AppUtils;
import com.mirino.sdk.utils.PlayTimeLimiter;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.utils.ToastUtils;
import com.mirino.sdk.utils.UserInfoStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

/**
 * Job 9: IDBindActivity's rules, the server check and the notice by age band, and the health
 * reports' play-time limit.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    /**
     * Records every event 22 and 15 it receives, as "code:argument", in arrival order, so tests
     * can check both order and payload.
     */
    static class Events extends SDKEventReceiver {
        final List<String> seen = new ArrayList<>();

        @Subscribe(event = {22})
        private void onIdBound(String idNumber) {
            seen.add("22:" + idNumber);
        }

        @Subscribe(event = {15})
        private void onExit(String message) {
            seen.add("15:" + message);
        }
    }

    private final Events events = new Events();
    private Activity game;
    private Backend.User user;

    /**
     * Tries up to 250 times, idling the main looper and then sleeping 20 ms, about five seconds in
     * all. A final idle runs tasks posted in the last sleep. It does not fail on timeout; the
     * caller's asserts report it.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An 18-digit resident ID of someone born in the year that makes them this age, with its check digit. */
    static String idCardAged(int age) {
        // 6-digit prefix + 4-digit birth year + "0101" + "123" makes the 17 digits the check digit
        // is taken from; a year of any other length would shift every weight.
        String body = "110101" + (Calendar.getInstance().get(Calendar.YEAR) - age) + "0101123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // Each of the 17 digits is multiplied by its weight and summed.
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // The sum mod 11 picks the check character from the string, so a remainder of 2 gives 'X'
        // and a remainder of 0 gives '1'.
        return body + "10X98765432".charAt(sum % 11);
    }

    @Before
    public void setUp() {
        // The backend is started once and then cleared for each test, so users, requests and
        // orders from earlier tests don't leak in.
        Backend.start();
        Backend.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        BSSDK.getInstance().init(game);
        // The user starts at age 0 with no ID; saving its token, guid and name makes the SDK's
        // requests act as this user.
        user = Backend.addUser("kid", "secret", 0, "");
        UserInfoStore.saveUserInfo(user.token, user.guid, user.name);
        BSSDK.getInstance().registerSDKEventReceiver(events);
    }

    @After
    public void tearDown() {
        // The SDK is a singleton, so a receiver left registered would keep collecting events from
        // later tests.
        BSSDK.getInstance().unregisterSDKEventReceiver(events);
        // The 3 s guard is process-wide: later tests' first click must count.
        ReflectionHelpers.setStaticField(AppUtils.class, "lastCallMillis", 0L);
    }

    private Activity idBind() {
        return Robolectric.buildActivity(IDBindActivity.class).setup().get();
    }

    private static void fill(Activity idBind, String name, String idNumber) {
        ((EditText) idBind.findViewById(ResourceUtils.getViewId(idBind, "bssdk_id_card_bind_et_name"))).setText(name);
        ((EditText) idBind.findViewById(ResourceUtils.getViewId(idBind, "bssdk_id_card_bindet_id_number"))).setText(idNumber);
    }

    private static boolean submitEnabled(Activity idBind) {
        return idBind.findViewById(ResourceUtils.getViewId(idBind, "btn_check_name_id_number")).isEnabled();
    }

    /**
     * Submits after the 3 s guard against rapid repeats and the toast's display time have passed,
     * and waits for the answer.
     */
    private void submit(Activity idBind, String name, String idNumber) throws Exception {
        // Both guards are static and time-based; clearing them lets back-to-back submits in one
        // test each run and show their toast.
        ReflectionHelpers.setStaticField(AppUtils.class, "lastCallMillis", 0L);
        ReflectionHelpers.setStaticField(ToastUtils.class, "lastShowTime", 0L);
        fill(idBind, name, idNumber);
        // The latest toast is cleared so the wait below ends on this submit's answer, not on an
        // older toast.
        ShadowToast.reset();
        idBind.findViewById(ResourceUtils.getViewId(idBind, "btn_check_name_id_number")).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void submitIsEnabledOnlyForANameAndAValidId() {
        Activity idBind = idBind();
        String valid = idCardAged(20);
        assertFalse(submitEnabled(idBind));
        // The cases are an empty ID, a wrong check digit, 17 digits with no check digit and a
        // blank name. The wrong digit swaps the last character for "0" or "1" and always differs
        // from the real one.
        fill(idBind, "张三", "");
        assertFalse(submitEnabled(idBind));
        fill(idBind, "张三", valid.substring(0, 17) + (valid.endsWith("0") ? "1" : "0"));
        assertFalse(submitEnabled(idBind));
        fill(idBind, "张三", valid.substring(0, 17));
        assertFalse(submitEnabled(idBind));
        fill(idBind, "   ", valid);
        assertFalse(submitEnabled(idBind));
        // Spaces around the name are trimmed before the check, and a lowercase check character
        // counts the same as uppercase.
        fill(idBind, " 张三 ", valid);
        assertTrue(submitEnabled(idBind));
        fill(idBind, "张三", valid.toLowerCase());
        assertTrue(submitEnabled(idBind));
    }

    @Test
    public void validIdPostsTwentyTwoStoresTheAgeAndOpensTheNoticeForItsBand() throws Exception {
        // Each age is matched to the notice layout its band opens; 30 opens none, hence null.
        int[] ages = {5, 12, 17, 30};
        String[] notices = {"bssdk_activity_dialog_child", "bssdk_activity_dialog_teen", "bssdk_activity_dialog_sixteen", null};
        for (int i = 0; i < ages.length; i++) {
            Activity idBind = idBind();
            String idCard = idCardAged(ages[i]);
            submit(idBind, " 张三 ", idCard);
            assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
            // The name reaches the server trimmed.
            assertEquals("张三", Backend.sent("/ucentersdk/checkIdCard.html").get("real_name"));
            assertEquals(ages[i], user.age);
            assertEquals("22:" + idCard, events.seen.get(events.seen.size() - 1));
            assertEquals(ages[i], UserInfoStore.getAge());
            assertEquals(idCard, UserInfoStore.getIdCard());
            Intent notice = shadowOf(game).getNextStartedActivity();
            assertEquals(notices[i], notice == null ? null : notice.getStringExtra("layout"));
            assertFalse(idBind.isFinishing());
            // The screen doesn't close straight away on success but is finishing within 500 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertTrue(idBind.isFinishing());
        }
        // One event 22 per successful submit and nothing else.
        assertEquals(4, events.seen.size());
    }

    @Test
    public void rejectedCheckShowsTheServerMessageAndStays() throws Exception {
        // A token the backend doesn't know makes the check fail; the age is set to 0 first, so it
        // can be shown unchanged afterwards.
        UserInfoStore.saveUserInfo("stale-token", user.guid, user.name);
        UserInfoStore.setAge(0);
        Activity idBind = idBind();
        submit(idBind, "张三", idCardAged(12));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(events.seen.isEmpty());
        assertEquals(0, UserInfoStore.getAge());
        assertNull(shadowOf(game).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(idBind.isFinishing());
        // Back does not leave the screen either.
        idBind.onBackPressed();
        assertFalse(idBind.isFinishing());
    }

    /**
     * The dialog must not be cancelable. Its negative button posts only event 15 with the exit
     * message and then kills this process.
     */
    private void assertLimitDialogExits() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游戏时长限制", shadowOf(limit).getTitle().toString());
        assertFalse(shadowOf(limit).isCancelable());
        limit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[15:正在退出]", events.seen.toString());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void minorOverTheLimitGetsTheLimitDialogFromPlayTimeLimiter() throws Exception {
        // One millisecond over the backend's limit is enough to trigger the dialog.
        user.playedMs = Backend.PLAY_LIMIT_MS + 1;
        UserInfoStore.setAge(12);
        UserInfoStore.setIdCard("");
        PlayTimeLimiter.checkPlayTime();
        assertLimitDialogExits();
        // With no ID stored, the report carries the stored age instead; the last request sent is
        // the health report.
        assertEquals("12", Backend.sent(Backend.requests().get(Backend.requests().size() - 1)).get("age"));
    }

    @Test
    public void minorUnderTheLimitPlaysOn() throws Exception {
        UserInfoStore.setAge(12);
        String idCard = idCardAged(12);
        UserInfoStore.setIdCard(idCard);
        PlayTimeLimiter.checkPlayTime();
        waitFor(() -> Backend.requests().stream().anyMatch(p -> p.contains("healthy_report")));
        // The pause and the idle after it give a late reply time to show a dialog, so a missing
        // dialog is meaningful.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The ID number and user id travel only over TLS.
        String path = Backend.requests().get(Backend.requests().size() - 1);
        assertEquals(idCard, Backend.sent(path).get("shenfenzheng"));
        assertTrue(Backend.overTls().contains(path));
    }

    @Test
    public void noticeScreenPollsHealthAndStopsAMinorOverTheLimit() throws Exception {
        // Only the ID is stored, not the age; the notice screen sends its own report as soon as it
        // is set up.
        user.playedMs = Backend.PLAY_LIMIT_MS + 1;
        String idCard = idCardAged(15);
        UserInfoStore.setIdCard(idCard);
        Activity notice = Robolectric.buildActivity(DialogInfoActivity.class,
                new Intent().putExtra("layout", "bssdk_activity_dialog_teen")).setup().get();
        assertLimitDialogExits();
        assertEquals(idCard, Backend.sent(Backend.requests().get(Backend.requests().size() - 1)).get("shenfenzheng"));
        // The limit dialog's click set the 3 s guard, so it is cleared for the OK button's click
        // to count.
        ReflectionHelpers.setStaticField(AppUtils.class, "lastCallMillis", 0L);
        notice.findViewById(ResourceUtils.getViewId(notice, "bssdk_info_button_ok")).performClick();
        assertTrue(notice.isFinishing());
    }
}
