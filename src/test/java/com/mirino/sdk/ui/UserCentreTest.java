/*
 * Exercises the user centre reached from the floating ball that the SDK adds to the game's content
 * view: the side panel SlideViewActivity, its name, password, recharge and order-record entries,
 * and the in-game BSSlideView's handling of the back key. setUp leaves a running, reset Backend
 * with one user whose token, guid and name are already saved in UserInfoStore, so every panel
 * opens as a logged-in session. The view and click helpers look ids up by name in whichever panel
 * the test last built, and answers from the server are awaited with LoginScreenTest.waitUntil.
 */
package com.mirino.sdk.ui;

import static com.mirino.sdk.ui.LoginScreenTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.ui.slidingview.SlideViewActivity;
import com.mirino.sdk.ui.slidingview.nickname.NickNameFragment;
import com.mirino.sdk.ui.slidingview.nickname.PayCenterFragment;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.utils.UserInfoStore;
import com.mirino.sdk.widget.BSSlideView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Job 8: float ball → side panel (SlideViewActivity) → SlideFragment and the pages it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /**
     * game hosts the floating ball and the slide view; panel is set only when a test builds
     * SlideViewActivity, and view and click need it set first.
     */
    private Activity game;
    private Activity panel;
    private Backend.User user;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        user = Backend.addUser("player", "secret", 30, "");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        BSSDK.getInstance().init(game);
        // Saving the session here means no login screen is involved;
        // payRecordsOfExpiredLoginShowServerMessage later replaces only the token.
        UserInfoStore.saveUserInfo(user.token, user.guid, user.name);
    }

    private View view(String idName) {
        return panel.findViewById(ResourceUtils.getViewId(panel, idName));
    }

    private void click(String idName) {
        view(idName).performClick();
        // Without this idle a fragment committed by the click would not yet be attached, and the
        // next findViewById or findFragmentByTag would find nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openPanel() {
        panel = Robolectric.buildActivity(SlideViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The empty view can hold several TextViews; the first VISIBLE one is the message shown, and
     * null means none is shown yet, which waitUntil treats as not done.
     */
    private static TextView shownText(ViewGroup emptyView) {
        for (int i = 0; i < emptyView.getChildCount(); i++) {
            View child = emptyView.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                return (TextView) child;
            }
        }
        return null;
    }

    @Test
    public void floatBallOpensPanelAndNameChangeReachesServer() throws Exception {
        // The user is credited before the panel exists, so whatever balance the panel fetches
        // already includes 12.50.
        Backend.credit(user, "12.50");
        ImageView ball = null;
        ViewGroup content = game.findViewById(android.R.id.content);
        // The ball is taken as an ImageView child of android.R.id.content; if several match, the
        // last one found wins.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                ball = (ImageView) content.getChildAt(i);
            }
        }
        assertNotNull(ball);
        ball.performClick();
        // Robolectric records the start instead of launching it, so the panel is built from this
        // intent to keep any extras.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(SlideViewActivity.class.getName(), started.getComponent().getClassName());
        panel = Robolectric.buildActivity(SlideViewActivity.class, started).setup().get();

        final TextView name = (TextView) view("tv_slide_user_name");
        final TextView balance = (TextView) view("tv_slide_balance");
        waitUntil(() -> balance.getText().toString().contains("12.50"));
        assertEquals("player", name.getText().toString());
        // The balance is shown behind a fixed label with two decimals, so 12.50 reads exactly as
        // credited.
        assertEquals("余额：12.50", balance.getText().toString());

        click("tv_slide_nick_name");
        assertTrue(panel.getFragmentManager().findFragmentByTag("NickNameFragment") instanceof NickNameFragment);
        ((EditText) view("et_nick_name")).setText("hero");
        click("btn_nick_name_confirm");
        // The new name appears only after the server answers, so the test waits; the request must
        // carry userName and the user's record on Backend must change too.
        waitUntil(() -> "hero".equals(name.getText().toString()));
        assertEquals("hero", Backend.sent("/ucentersdk/modifyUserNamePwd.html").get("userName"));
        assertEquals("hero", user.name);
        assertEquals("hero", name.getText().toString());
        // An empty back stack shows the name page closed itself after confirming instead of
        // staying on top.
        assertEquals(0, panel.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backKeyClosesTheFocusedSidePanelOnly() {
        // Keys (a keyboard or D-pad) leave touch mode, where the focusable panel can take focus.
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
        // The idle lets the touch-mode change take effect before focus is requested.
        shadowOf(Looper.getMainLooper()).idle();
        // This is the in-game BSSlideView held by the widget manager, not SlideViewActivity; it
        // must be open and hold focus so the back key reaches it before the activity.
        BSSlideView slideView = BSSDK.getInstance().getSdkController().getWidgetManager().slideView;
        slideView.open();
        assertTrue(slideView.requestFocus());
        assertTrue(slideView.isFocused());
        // Down and up are both dispatched through the game activity; the pair must close the panel
        // while the game stays unfinished.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(slideView.isOpen());
        assertFalse(game.isFinishing());
    }

    @Test
    public void entriesOpenPasswordAndRechargePages() {
        openPanel();
        click("tv_slide_password");
        // The password entry reuses the name page's fragment with a different section visible:
        // ll_nick_name hidden and ll_user_password shown.
        assertEquals(View.GONE, view("ll_nick_name").getVisibility());
        assertEquals(View.VISIBLE, view("ll_user_password").getVisibility());
        // Going back first means the pay-centre entry is clicked on the panel itself rather than
        // beneath the password page.
        click("tv_nick_name_back");
        click("tv_slide_pay_center");
        assertTrue(panel.getFragmentManager().findFragmentByTag("PayCenterFragment") instanceof PayCenterFragment);
    }

    @Test
    public void payRecordsListTheUsersOrders() throws Exception {
        // One recharge order is created straight over HTTP with the user's token and guid, so the
        // record list should hold exactly one unpaid row.
        Request order = new Request.Builder().url("https://api.orders.example/v1/order/createRechargeOrder?token="
                + user.token + "&guid=" + user.guid + "&goods_id=1&goods_nums=1&payType=41").build();
        try (Response response = new OkHttpClient().newCall(order).execute()) {
            assertTrue(response.isSuccessful());
        }
        openPanel();
        click("tv_slide_pay_record");
        final ListView list = (ListView) view("lv_pay_record");
        // The list turns visible only once records have loaded; until then the test keeps polling.
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
        // With a null convertView the adapter inflates a fresh row, so its fields can be read
        // without laying out the ListView.
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("余额充值", ((TextView) item.findViewById(ResourceUtils.getViewId(panel, "tv_item_pay_record_name"))).getText().toString());
        assertEquals("未支付", ((TextView) item.findViewById(ResourceUtils.getViewId(panel, "tv_item_pay_record_status"))).getText().toString());
        // The row must show the order number Backend assigned, tying the list to the order just
        // created.
        assertEquals(Backend.lastOrder().orderNo, ((TextView) item.findViewById(ResourceUtils.getViewId(panel, "tv_item_pay_record_order_no"))).getText().toString());
    }

    @Test
    public void payRecordsOfExpiredLoginShowServerMessage() throws Exception {
        // guid and name are kept but the token is one Backend does not know, so the records
        // request fails and the server's message goes to the empty view.
        UserInfoStore.saveUserInfo("stale", user.guid, user.name);
        openPanel();
        click("tv_slide_pay_record");
        final ViewGroup empty = (ViewGroup) view("cev_pay_record");
        waitUntil(() -> shownText(empty) != null);
        TextView text = shownText(empty);
        assertNotNull(text);
        assertEquals("登录已失效，请重新登录", text.getText().toString());
        // On failure the list stays GONE rather than showing zero rows.
        assertEquals(View.GONE, view("lv_pay_record").getVisibility());
    }
}
