/*
 * Follows a login whose token check reports age 0 to AlertDialogActivity, then to IDBindActivity,
 * whose bind posts event 22 with the ID number and stores the new age. A second test checks the
 * exit button. setUp starts a clean backend, inits BSSDK on a plain activity and registers Events.
 * tearDown unregisters it, so the SDK singleton stops delivering to this test's receiver. Each
 * activity is built by hand from the intent the previous step started.
 */
package com.mirino.sdk.activity;

import static com.mirino.sdk.ui.LoginScreenTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.even.SDKEventReceiver;
import com.mirino.sdk.even.Subscribe;
import com.mirino.sdk.utils.AppUtils;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.utils.UserInfoStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * Job 9: a token check that gives age 0 opens AlertDialogActivity, which leads to IDBindActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogActivityTest {

    /**
     * Records bind events with their ID number, and exit events.
     */
    static class Events extends SDKEventReceiver {
        final List<String> seen = new ArrayList<>();

        @Subscribe(event = {22})
        private void onIdBound(String idNumber) {
            seen.add("22:" + idNumber);
        }

        @Subscribe(event = {15})
        private void onExit() {
            seen.add("15");
        }
    }

    private final Events events = new Events();
    private Activity game;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        BSSDK.getInstance().init(game);
        BSSDK.getInstance().registerSDKEventReceiver(events);
    }

    @After
    public void tearDown() {
        BSSDK.getInstance().unregisterSDKEventReceiver(events);
    }

    @Test
    public void ageZeroLeadsToIdBindWhichPostsTwentyTwo() throws Exception {
        // A user aged 0 with saved token, guid and name, so login can use the stored credentials.
        Backend.User user = Backend.addUser("kid", "secret", 0, "");
        UserInfoStore.saveUserInfo(user.token, user.guid, user.name);
        BSSDK.getInstance().login(game, null);
        // The token check runs asynchronously; waits until an activity start is queued.
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent notice = shadowOf(game).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), notice.getComponent().getClassName());

        // Built from the started intent, so it sees the same extras.
        Activity alert = Robolectric.buildActivity(AlertDialogActivity.class, notice).setup().get();
        alert.findViewById(ResourceUtils.getViewId(alert, "btn_alert_dialog_bind")).performClick();
        Intent bind = shadowOf(alert).getNextStartedActivity();
        assertEquals(IDBindActivity.class.getName(), bind.getComponent().getClassName());
        // Binding replaces the notice: it starts IDBindActivity and finishes itself.
        assertTrue(alert.isFinishing());

        Activity idBind = Robolectric.buildActivity(IDBindActivity.class, bind).setup().get();
        // An ID number whose holder is 12 now, from RealNameTest's helper.
        String idCard = RealNameTest.idCardAged(12);
        ((EditText) idBind.findViewById(ResourceUtils.getViewId(idBind, "bssdk_id_card_bind_et_name"))).setText("张三");
        ((EditText) idBind.findViewById(ResourceUtils.getViewId(idBind, "bssdk_id_card_bindet_id_number"))).setText(idCard);
        // Zeroes the static lastCallMillis, so the click does not depend on when earlier calls in
        // the run happened.
        ReflectionHelpers.setStaticField(AppUtils.class, "lastCallMillis", 0L);
        idBind.findViewById(ResourceUtils.getViewId(idBind, "btn_check_name_id_number")).performClick();
        waitUntil(() -> !events.seen.isEmpty());
        assertEquals("[22:" + idCard + "]", events.seen.toString());
        assertEquals(12, UserInfoStore.getAge());
        // An age of 12 makes the game activity start the teen dialog layout next.
        assertEquals("bssdk_activity_dialog_teen", shadowOf(game).getNextStartedActivity().getStringExtra("layout"));
    }

    @Test
    public void exitPostsFifteenAndEndsTheProcess() {
        // Built without an intent, since exit needs no extras.
        Activity alert = Robolectric.buildActivity(AlertDialogActivity.class).setup().get();
        alert.findViewById(ResourceUtils.getViewId(alert, "btn_alert_dialog_exit")).performClick();
        // Event 15 is delivered during the click, with no wait.
        assertEquals("[15]", events.seen.toString());
        // Exiting also kills the current process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
