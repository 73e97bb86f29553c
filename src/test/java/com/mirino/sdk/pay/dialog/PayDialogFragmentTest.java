/*
 * Drives the pay screen, BSSDKShowActivity, as the game opens it through BSSDK.pay, against the
 * Backend stub. The screen lists channels and vouchers fetched from the backend and shows the
 * total price. On pay it creates an order and posts event 7 with the response, then hands off to a
 * channel. Event 10 marks paid, 11 failed and 9 a close. Static state in the screen is reset
 * before each test. Because HTTP answers arrive on other threads, tests advance virtual time in
 * steps and sleep between them.
 */
package com.mirino.sdk.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.activity.BSSDKShowActivity;
import com.mirino.sdk.bean.PayRechargeTypeEntity;
import com.mirino.sdk.even.SDKEventReceiver;
import com.mirino.sdk.even.Subscribe;
import com.mirino.sdk.openbean.BaseResponse;
import com.mirino.sdk.openbean.PayBlueStacksEntity;
import com.mirino.sdk.utils.PrefUtils;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.utils.UserInfoStore;
import com.mirino.sdk.widget.customview.BSCustomEmptyView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PayDialogFragmentTest {

    /**
     * Keeps the order response from event 7 and the sequence of event codes; the copy-on-write
     * list lets events be added while the test reads it.
     */
    public static class Events extends SDKEventReceiver {
        final List<String> seen = new CopyOnWriteArrayList<>();
        BaseResponse<PayBlueStacksEntity> order;

        @Subscribe(event = {7})
        private void onOrder(BaseResponse<PayBlueStacksEntity> response) {
            order = response;
            seen.add("7");
        }

        @Subscribe(event = {9})
        private void onClosed() {
            seen.add("9");
        }

        @Subscribe(event = {10})
        private void onPaid() {
            seen.add("10");
        }

        @Subscribe(event = {11})
        private void onFailed() {
            seen.add("11");
        }
    }

    private final Events events = new Events();
    private Activity game;
    private Backend.User user;
    private ActivityController<BSSDKShowActivity> controller;
    private BSSDKShowActivity page;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        BSSDK.getInstance().init(game);
        BSSDK.getInstance().registerSDKEventReceiver(events);
        user = Backend.addUser("player", "secret", 30, "");
        UserInfoStore.saveUserInfo(user.token, user.guid, user.name);
        // Static in the screen, so without this reset a channel chosen in one test would still be
        // selected in the next.
        BSSDKShowActivity.selectedPayTypePosition = 0;
    }

    @After
    public void tearDown() {
        BSSDK.getInstance().unregisterSDKEventReceiver(events);
        // The QR test turns this flag on, and it would change how the next test pays.
        PrefUtils.putBoolean("bs_login_flag", false);
    }

    /** Opens the pay dialog the way the game does: goods price 6 × 3. */
    private void openPay() throws Exception {
        // 6 × 3 makes the 18 the screen shows as the total.
        HashMap<String, String> order = new HashMap<>();
        order.put("goods_price", "6");
        order.put("goods_nums", "3");
        order.put("goods_name", "钻石");
        // BSSDKShowActivity drops a start within a second of the last one (static across tests).
        Field last = BSSDKShowActivity.class.getDeclaredField("lastStartTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        BSSDK.getInstance().pay(game, order);
        Intent intent = shadowOf(game).getNextStartedActivity();
        controller = Robolectric.buildActivity(BSSDKShowActivity.class, intent).setup();
        page = controller.get();
        // The channel grid fills only after the backend answers, and clicks need its rows.
        waitFor(() -> grid().getChildCount() > 0);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds; OkHttp answers on its own threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 400 rounds of 50 ms virtual idle and a 20 ms real sleep, then the test fails
        // rather than continuing.
        for (int i = 0; i < 400; i++) {
            idle(50);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met");
    }

    private View view(String id) {
        return page.findViewById(ResourceUtils.getViewId(page, id));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private GridView grid() {
        return (GridView) view("gv_pay_dialog_type");
    }

    /** Clicks the first channel the condition accepts. */
    private View chooseChannel(Predicate<PayRechargeTypeEntity> condition) {
        // Reads the adapter item at each visible row's index, so the match assumes row i shows
        // item i.
        for (int i = 0; i < grid().getChildCount(); i++) {
            PayRechargeTypeEntity channel = (PayRechargeTypeEntity) grid().getAdapter().getItem(i);
            if (condition.test(channel)) {
                View row = grid().getChildAt(i);
                // The click is made on the row's root layout, the view that listens for the
                // channel choice.
                row.findViewById(ResourceUtils.getViewId(page, "rl_pay_center_type_root")).performClick();
                idle(50);
                return row;
            }
        }
        throw new AssertionError("no such channel");
    }

    private static String toast() {
        // Toasts use a custom view; the text is read from its tv_toast_custom view.
        View v = ShadowToast.getLatestToast().getView();
        return ((TextView) v.findViewById(ResourceUtils.getViewId(v.getContext(), "tv_toast_custom"))).getText().toString();
    }

    @Test
    public void payCreatesOrderAndPostsItThenHandsOffToTheChannel() throws Exception {
        openPay();
        assertEquals("18 元", text("tv_pay_dialog_pay_money"));
        assertEquals("确认支付 18 元", text("btn_pay_dialog_pay"));
        // The balance channel with no balance only shows the insufficient-balance toast and
        // doesn't stay chosen for paying.
        chooseChannel(c -> "1".equals(c.is_account_balance));
        assertEquals("余额不足，请充值蓝叠币", toast());
        chooseChannel(c -> "Alipay".equals(c.class_name) && "1".equals(c.data_type));
        view("btn_pay_dialog_pay").performClick();
        waitFor(() -> events.seen.contains("11"));
        Backend.Order order = Backend.lastOrder();
        assertEquals(order.orderNo, events.order.getData().orderNo);
        // The order's real amount is the total with two decimals, 18.00, and the Alipay row sent
        // pay type 31.
        assertEquals("18.00", events.order.getData().realAmount);
        assertEquals("31", order.payTypeId);
        // The screen closes within a second of the failure; destroying it afterwards proves no
        // further event comes on teardown.
        idle(1000);
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("[7, 11]", events.seen.toString());
    }

    @Test
    public void alipayFormGoesThroughThePayPlugin() throws Exception {
        openPay();
        // A data_type of 5 sends the order as a form to the backend's "/post" path before the
        // failure arrives.
        chooseChannel(c -> "5".equals(c.data_type));
        view("btn_pay_dialog_pay").performClick();
        waitFor(() -> events.seen.contains("11"));
        assertEquals("7", events.seen.get(0));
        assertTrue(Backend.requests().contains("/post"));
    }

    @Test
    public void balanceChannelWithEnoughBalancePaysAndCloses() throws Exception {
        Backend.credit(user, "20");
        openPay();
        View row = chooseChannel(c -> "1".equals(c.is_account_balance));
        // The balance row shows the credit of 20 with two decimals.
        assertEquals("可用余额：20.00", ((TextView) row.findViewById(ResourceUtils.getViewId(page, "tv_pay_dialog_balance"))).getText().toString());
        view("btn_pay_dialog_pay").performClick();
        waitFor(() -> events.seen.contains("10"));
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("[7, 10]", events.seen.toString());
        // 20 − 18 leaves 2.00 in the user's balance on the backend.
        assertEquals("2.00", user.balance.setScale(2).toPlainString());
    }

    @Test
    public void qrFlowPollsUntilPaid() throws Exception {
        // With the login flag on, paying straight away opens the QR dialog, with no channel
        // chosen.
        PrefUtils.putBoolean("bs_login_flag", true);
        openPay();
        view("btn_pay_dialog_pay").performClick();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请使用支付宝扫码支付", ((TextView) dialog.findViewById(ResourceUtils.getViewId(page, "tv_pay_qrcode_price_title"))).getText().toString());
        // Four seconds of unpaid polling leave the screen open; paying the order then ends polling
        // with event 10.
        idle(4000);
        assertFalse(page.isFinishing());
        Backend.markPaid(events.order.getData().orderNo);
        waitFor(() -> events.seen.contains("10"));
        assertTrue(page.isFinishing());
        assertEquals("7", events.seen.get(0));
        // Polls still in flight answer here, not in the next test.
        Thread.sleep(500);
        idle(100);
    }

    @Test
    public void unsupportedPaymentTypeShowsToastAndStays() throws Exception {
        openPay();
        // Picks a channel whose payment type is none of 1–4; the order is still created (event 7)
        // before the unsupported-type toast.
        chooseChannel(c -> !Arrays.asList("1", "2", "3", "4").contains(c.payment_type));
        view("btn_pay_dialog_pay").performClick();
        waitFor(() -> events.seen.contains("7"));
        assertEquals("支付类型暂不支持", toast());
        // The screen stays open, so the user can choose another channel.
        idle(1500);
        assertFalse(page.isFinishing());
    }

    @Test
    public void closingTheDialogPostsNine() throws Exception {
        openPay();
        // Closing finishes the screen at once and posts only event 9.
        view("iv_pay_dialog_close").performClick();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("[9]", events.seen.toString());
    }

    @Test
    public void voucherChosenLowersThePriceAndChosenAgainIsRemoved() throws Exception {
        Backend.addVoucher(user, "满10减5", "5");
        Backend.addVoucher(user, "满20减8", "8");
        openPay();
        view("tv_pay_dialog_select").performClick();
        waitFor(() -> vouchers() != null && vouchers().getChildCount() == 2);
        // Vouchers are listed in the order they were added.
        assertEquals("满10减5", ((TextView) vouchers().getChildAt(0).findViewById(ResourceUtils.getViewId(page, "tv_item_pay_vouchers_name"))).getText().toString());
        vouchers().getChildAt(0).performClick();
        idle(500);
        // The 5 voucher takes 18 down to 13, and a discounted price shows two decimals.
        assertEquals("确认支付 13.00 元", text("btn_pay_dialog_pay"));
        assertEquals("满10减5", text("tv_pay_dialog_vouchers_name"));

        view("tv_pay_dialog_select").performClick();
        waitFor(() -> vouchers() != null && vouchers().getChildCount() == 2);
        // Choosing the same voucher again removes it, and the price goes back to the plain "18 元".
        vouchers().getChildAt(0).performClick();
        idle(500);
        assertEquals("确认支付 18 元", text("btn_pay_dialog_pay"));
        assertEquals("", text("tv_pay_dialog_vouchers_name"));
        // Choosing vouchers posts no events.
        assertEquals("[]", events.seen.toString());
    }

    @Test
    public void noVouchersShowsTheEmptyViewAndRulesLoad() throws Exception {
        openPay();
        view("tv_pay_dialog_select").performClick();
        // The empty view's image turns visible only after the empty voucher answer arrives.
        waitFor(() -> view("cev_pay_vouchers") != null
                && ((BSCustomEmptyView) view("cev_pay_vouchers")).getEmptyImg().getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, vouchers().getVisibility());
        assertEquals(View.VISIBLE, view("cev_pay_vouchers").getVisibility());

        view("tv_pay_vouchers_service_regulations").performClick();
        // The rules popup opens at once, but its text comes from the backend, so the test waits
        // for the text before checking it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView rules = popup.getContentView().findViewById(ResourceUtils.getViewId(page, "tv_popup_custom"));
        waitFor(() -> rules.getText().toString().contains("代金券仅限本游戏内使用"));
        assertTrue(popup.isShowing());
    }

    private ListView vouchers() {
        return (ListView) view("lv_pay_vouchers");
    }
}
