/*
 * Checks the recharge centre opened from the side panel's pay-centre entry: the goods grid, the
 * typed-amount field, the channel grid, and the confirm button whose label tracks the chosen
 * amount. setUp leaves a logged-in user with a balance of 10 on a reset Backend; openPayCenter
 * builds the panel, waits for that balance, clicks the entry and waits until four goods and at
 * least one channel are laid out. Tests then check the order Backend receives and, for the QR
 * channel, the dialog, its polling and the final balance. The idle and waitFor helpers come from
 * PayDialogFragmentTest.
 */
package com.mirino.sdk.ui.slidingview.nickname;

import static com.mirino.sdk.pay.dialog.PayDialogFragmentTest.idle;
import static com.mirino.sdk.pay.dialog.PayDialogFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.ui.slidingview.SlideViewActivity;
import com.mirino.sdk.utils.PrefUtils;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.utils.UserInfoStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PayCenterFragmentTest {

    private Backend.User user;
    private SlideViewActivity panel;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BSSDK.getInstance().init(game);
        user = Backend.addUser("player", "secret", 30, "");
        // Crediting 10 gives the "10.00" that openPayCenter waits for, which shows the panel has
        // loaded before its entry is clicked.
        Backend.credit(user, "10");
        UserInfoStore.saveUserInfo(user.token, user.guid, user.name);
    }

    @After
    public void tearDown() {
        // Clears the flag that qrRechargeIsPolledUntilPaid sets, so it does not carry over into
        // later tests in the same process.
        PrefUtils.putBoolean("bs_login_flag", false);
    }

    /** The panel's recharge entry opens the recharge centre. */
    private void openPayCenter() throws Exception {
        panel = Robolectric.buildActivity(SlideViewActivity.class).setup().get();
        waitFor(() -> text("tv_slide_balance").contains("10.00"));
        view("tv_slide_pay_center").performClick();
        // grid returns null until the fragment's layout is attached, hence the null check before
        // getChildCount.
        waitFor(() -> grid("gv_pay_center") != null && grid("gv_pay_center").getChildCount() == 4
                && grid("gv_pay_center_type").getChildCount() > 0);
    }

    private View view(String id) {
        return panel.findViewById(ResourceUtils.getViewId(panel, id));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private GridView grid(String id) {
        return (GridView) view(id);
    }

    private void chooseGoods(int position) {
        // The click goes to ll_item_pay_center_root inside the row rather than the row itself;
        // idle(50) lets the label update before the caller reads it.
        grid("gv_pay_center").getChildAt(position).findViewById(ResourceUtils.getViewId(panel, "ll_item_pay_center_root")).performClick();
        idle(50);
    }

    /** Names of the channels offered; the balance is not offered for a recharge. */
    private List<String> channelNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid("gv_pay_center_type").getChildCount(); i++) {
            View row = grid("gv_pay_center_type").getChildAt(i);
            names.add(((TextView) row.findViewById(ResourceUtils.getViewId(panel, "tv_pay_center_type_name"))).getText().toString());
        }
        return names;
    }

    /**
     * showCustomToast puts its text in tv_toast_custom inside a custom view, which
     * getTextOfLatestToast does not read.
     */
    private static String toast() {
        View v = ShadowToast.getLatestToast().getView();
        return ((TextView) v.findViewById(ResourceUtils.getViewId(v.getContext(), "tv_toast_custom"))).getText().toString();
    }

    @Test
    public void rechargeByGoodsOrTypedAmountCreatesTheOrder() throws Exception {
        openPayCenter();
        assertEquals("余额：10.00", text("tv_pay_center_money"));
        // Before any choice the label already shows an amount, 6.00.
        assertEquals("确认支付 6.00 元", text("btn_pay_center_confirm"));
        assertTrue(channelNames().contains("微信支付") && !channelNames().contains("余额"));
        chooseGoods(2);
        assertEquals("确认支付 88.20 元", text("btn_pay_center_confirm"));
        ((EditText) view("et_pay_center_price")).setText("50");
        // A typed amount replaces the goods price and is shown with two decimals, so 50 reads
        // 50.00.
        assertEquals("确认支付 50.00 元", text("btn_pay_center_confirm"));
        // A goods click clears the typed amount and stays chosen when the grid lays out again.
        chooseGoods(1);
        // requestLayout and idle rebind the grid's rows; the label must still read 30.00 from
        // goods 1, so the choice survives the views being bound again.
        grid("gv_pay_center").requestLayout();
        idle(100);
        assertEquals("确认支付 30.00 元", text("btn_pay_center_confirm"));
        ((EditText) view("et_pay_center_price")).setText("50");

        view("btn_pay_center_confirm").performClick();
        waitFor(() -> Backend.lastOrder() != null && ShadowToast.getLatestToast() != null);
        Backend.Order order = Backend.lastOrder();
        assertTrue(order.recharge);
        // The last typed 50 overrides goods 1 in the order, and goods_id goes out as -1 because no
        // goods is attached to a typed amount.
        assertEquals("50.00", order.amount.setScale(2).toPlainString());
        assertEquals("31", order.payTypeId);
        assertEquals("-1", Backend.sent("/v1/order/createRechargeOrder").get("goods_id"));
    }

    @Test
    public void qrRechargeIsPolledUntilPaid() throws Exception {
        // With this flag set, the channel grid offers the scan channel, and confirming opens a QR
        // dialog instead of creating a plain order.
        PrefUtils.putBoolean("bs_login_flag", true);
        openPayCenter();
        assertTrue(channelNames().contains("微信扫码") && !channelNames().contains("余额"));
        chooseGoods(1);
        view("btn_pay_center_confirm").performClick();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("30", ((TextView) dialog.findViewById(ResourceUtils.getViewId(panel, "tv_pay_qrcode_price"))).getText().toString());
        // Four seconds of polling while the order is still unpaid must leave the dialog open.
        idle(4000);
        assertTrue(dialog.isShowing());
        // Once Backend marks the order paid, the next poll closes the dialog and toasts success;
        // the balance becomes 10 + 30 = 40.
        Backend.markPaid(Backend.lastOrder().orderNo);
        waitFor(() -> !dialog.isShowing());
        assertEquals("支付成功", toast());
        assertEquals("40.00", user.balance.setScale(2).toPlainString());
        idle(300);
        // After success the recharge page is either removed or no longer shown.
        assertFalse(view("gv_pay_center") != null && view("gv_pay_center").isShown());
    }
}
