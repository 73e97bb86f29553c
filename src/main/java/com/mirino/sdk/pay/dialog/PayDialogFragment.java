/*
 * Shows a payment sheet for one purchase and drives the order through to a result. onViewReady
 * computes the total from the arguments given to newInstance, builds the views, then loads the
 * user's balance and, from it, the list of pay types. The user picks a pay type and optionally a
 * voucher; confirming creates an order on the server. Depending on the reply, the page finishes at
 * once, shows a QR code dialog that polls the order status every two seconds, signs an Alipay form
 * for the SDK's pay plugin, or hands the pay data to ActivityResultRouter. Outcomes are reported
 * as numbered EventManager events.
 */
package com.mirino.sdk.pay.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.activity.BSSDKShowActivity;
import com.mirino.sdk.base.BaseFragment;
import com.mirino.sdk.bean.PayOrderStatusEntity;
import com.mirino.sdk.bean.PayRechargeTypeEntity;
import com.mirino.sdk.bean.UserRowInfoEntity;
import com.mirino.sdk.callback.ActivityResponseCallback;
import com.mirino.sdk.callback.ResponseCallback;
import com.mirino.sdk.config.ChannelConfig;
import com.mirino.sdk.even.EventManager;
import com.mirino.sdk.http.ApiClient;
import com.mirino.sdk.openbean.BaseResponse;
import com.mirino.sdk.openbean.PayBlueStacksEntity;
import com.mirino.sdk.pay.ActivityResultRouter;
import com.mirino.sdk.pay.core.PayResultCallback;
import com.mirino.sdk.ui.slidingview.adapter.PayRechargeTypeAdapter;
import com.mirino.sdk.utils.DecimalUtils;
import com.mirino.sdk.utils.LogUtils;
import com.mirino.sdk.utils.PrefUtils;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.utils.ToastUtils;
import com.mirino.sdk.utils.UserInfoStore;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialogFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Key under which newInstance stores the caller's parameter map in the argument Bundle and
     * onViewReady reads it back.
     */
    private static final String PAY_MAP_KEY = "mPayMap";
    /**
     * Copied from the selected pay type. createOrder branches on it: "3" or "4" finish without a
     * pay step, "1" means Alipay, "2" means Wechat, and anything else only shows a toast.
     */
    private String paymentType;
    /**
     * Only the value "5", together with the Alipay channel, selects the signed-form path in
     * createOrder.
     */
    private String dataType;

    private ImageView closeButton;
    private TextView customerServiceButton;
    private TextView voucherName;
    private TextView voucherMoney;
    private TextView voucherMoneyDecimal;
    private TextView voucherSelect;
    private Button payButton;

    private GridView payTypeGrid;
    private ProgressBar typeLoading;
    /**
     * Caller parameters from the arguments. goods_price and goods_nums give the total, and the
     * whole map is merged into the create-order request.
     */
    private HashMap<String, String> payParams;

    private PayRechargeTypeAdapter payTypeAdapter;
    /**
     * Poll ticks left before the QR payment times out. showQrCodeDialog resets it to 30, so at
     * 2000 ms per tick polling lasts about 60 seconds.
     */
    private int countdown = 60;

    /**
     * Total before any voucher, goods_price × goods_nums, for example 6.00 × 2 = 12.00. It must be
     * set before initViews, which formats it.
     */
    private BigDecimal price;
    /**
     * Voucher state: an empty id, price "0" and empty name mean no voucher. onActivityResult fills
     * these, and the voucher-name click clears them.
     */
    private String ticketId = "";
    /**
     * Expected in "integer.fraction" form, because onHiddenChanged splits it on the dot to fill
     * two text views.
     */
    private String ticketPrice = "0";
    private String ticketName = "";
    private String useAccountBalance;
    private String payChannel;
    private String payTypeId = "";

    /**
     * When true, onDestroy posts event 9. Paths that finish the activity after a known result set
     * it to false first, so closing does not also post event 9.
     */
    private boolean reportCancel = true;

    /**
     * Each MSG_POLL message carries the order number. The handler queues the next tick before
     * querying, so polling continues every two seconds until removeCallbacksAndMessages clears the
     * queue.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_POLL && msg.obj != null && msg.obj instanceof String) {
                String orderNo = (String) msg.obj;
                // Rescheduling before the query keeps the loop alive even when a status request
                // fails or never calls back. schedulePoll drops any pending tick, so only one
                // stays queued.
                schedulePoll(orderNo, POLL_DELAY_MS);
                queryOrderStatus(orderNo, 0);

                // With 30 ticks the thirtieth decrement reaches 0. That stops polling, posts event
                // 11 with the timeout text, and leaves the page.
                countdown = countdown - 1;
                if (countdown <= 0) {
                    pollHandler.removeCallbacksAndMessages(null);
                    EventManager.getInstance().post(11, "支付超时");
                    finishPage();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the voucher chosen in PayVoucherFragment, which was opened with this fragment as
     * target and request code 1010. Only RESULT_OK replaces the voucher; other result codes keep
     * the current one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            ticketId = data.getStringExtra("payTicketId");
            // An empty voucher price becomes "0", so the later subtraction and split still get a
            // number.
            ticketPrice = TextUtils.isEmpty(data.getStringExtra("payTicketPrice")) ? "0" : data.getStringExtra("payTicketPrice");
            ticketName = data.getStringExtra("payTicketName");
            // Re-runs the shown-state refresh so the button and voucher texts reflect the new
            // voucher.
            onHiddenChanged(false);
        }
    }

    /**
     * Dispatches by view id. Each branch first checks that its view was found, so a missing view
     * never matches.
     */
    @Override
    public void onClick(View view) {
        if (closeButton != null && view.getId() == closeButton.getId()) {
            activity.finish();
        } else if (voucherSelect != null && view.getId() == voucherSelect.getId()) {
            // Passes the current voucher id so the picker can show it. The result comes back
            // through onActivityResult because of the target fragment set below.
            PayVoucherFragment fragment = PayVoucherFragment.newInstance(ticketId, "");
            fragment.setTargetFragment(this, 1010);
            switchFragment(this, fragment, "fl_sdk_parent");
        } else if (customerServiceButton != null && view.getId() == customerServiceButton.getId()) {
            // the customer service button has no action
        } else if (voucherName != null && view.getId() == voucherName.getId()) {
            // Clearing a voucher restores the same defaults the fields start with, then resets the
            // button to the full price.
            ticketId = "";
            ticketPrice = "0";
            ticketName = "";

            voucherMoney.setText("");
            voucherMoneyDecimal.setText("");
            voucherName.setText("");

            payButton.setText(String.format(getString(ResourceUtils.getStringId(activity, "bssdk_confirm_payment_price_text")), price.toString()));
        } else if (payButton != null && view.getId() == payButton.getId()) {
            // Builds the order from the current pay type, voucher and caller parameters.
            createOrder();
        }
    }

    /**
     * Posts event 9 only when no result has been reported. Removing the handler's queue stops any
     * polling that would otherwise run after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reportCancel) {
            EventManager.getInstance().post(9, "关闭支付窗口");
        }
        pollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * On becoming visible, after 400 ms, shows price minus voucher on the button and splits the
     * voucher price into integer and fraction views. For price 12.00 and voucher "5.50", the
     * button shows 6.50, then "5" and ".50" plus the suffix. With no voucher, "0" has no fraction
     * part, so indexing [1] throws. The button text is already set by then, and the catch blanks
     * the voucher texts.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        BigDecimal realPrice = DecimalUtils.subtract(price, new BigDecimal(TextUtils.isEmpty(ticketPrice) ? "0" : ticketPrice));
                        // A voucher worth more than the price would give a negative total, for
                        // example 10 − 15 = −5, so it is clamped to 0.00.
                        realPrice = realPrice.compareTo(BigDecimal.ZERO) < 0 ? new BigDecimal("0.00") : realPrice;

                        payButton.setText(String.format(getString(ResourceUtils.getStringId(activity, "bssdk_confirm_payment_price_text")), realPrice.toString()));
                        voucherMoney.setText(ticketPrice.split("\\.")[0]);
                        voucherMoneyDecimal.setText(String.format(".%s元", ticketPrice.split("\\.")[1]));
                        voucherName.setText(ticketName);
                    } catch (Exception e) {
                        voucherMoney.setText("");
                        voucherMoneyDecimal.setText("");
                        voucherName.setText("");
                    }
                }
            }, 400);
        }
    }

    /**
     * First child of the activity's content frame, meaning the sheet itself. showQrCodeDialog
     * hides it while the QR dialog is up.
     */
    private View getContentView() {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Finds all views by resource name and fills the price texts, so price must be set before this
     * runs. Channels whose name starts with "cpsL" or "cpsl" hide the voucher row; loadUserBalance
     * also uses that prefix to pick a different balance field.
     */
    @Override
    protected void initViews() {
        closeButton = (ImageView) findView("iv_pay_dialog_close");
        LinearLayout voucherInfoLayout = (LinearLayout) findView("layout_pay_dialog_vouchers");
        if (ChannelConfig.channel.startsWith("cpsL") || ChannelConfig.channel.startsWith("cpsl")) {
            voucherInfoLayout.setVisibility(View.GONE);
        } else {
            voucherInfoLayout.setVisibility(View.VISIBLE);
        }
        voucherName = (TextView) findView("tv_pay_dialog_vouchers_name");
        TextView payMoney = (TextView) findView("tv_pay_dialog_pay_money");
        voucherMoney = (TextView) findView("tv_pay_dialog_vouchers_money");
        voucherMoneyDecimal = (TextView) findView("tv_pay_dialog_vouchers_money2");
        voucherSelect = (TextView) findView("tv_pay_dialog_select");
        typeLoading = (ProgressBar) findView("pb_pay_dialog_type_loading");
        payTypeGrid = (GridView) findView("gv_pay_dialog_type");

        payTypeAdapter = new PayRechargeTypeAdapter(activity, 2);
        payTypeGrid.setAdapter(payTypeAdapter);

        customerServiceButton = (TextView) findView("btn_pay_dialog_customer_service");
        payButton = (Button) findView("btn_pay_dialog_pay");

        // price must be set before this runs. onViewReady computes it first.
        payMoney.setText(String.format(getString(ResourceUtils.getStringId(activity, "bssdk_price_text")), price.toString()));
        payButton.setText(String.format(getString(ResourceUtils.getStringId(activity, "bssdk_confirm_payment_price_text")), price.toString()));

        // Fills the voucher texts from the initial state. With no voucher this ends in the catch
        // that blanks them.
        onHiddenChanged(false);
    }

    /**
     * Registers this fragment for the four click targets. Until a pay type is selected, payTypeId
     * stays "" and the other four fields stay null.
     */
    private void setupListeners() {
        closeButton.setOnClickListener(this);
        voucherSelect.setOnClickListener(this);
        payButton.setOnClickListener(this);
        customerServiceButton.setOnClickListener(this);
        payTypeAdapter.setOnTypeSelectedListener(new PayRechargeTypeAdapter.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(PayRechargeTypeEntity type) {
                // Each selection overwrites all five fields together, so they always describe the
                // same type.
                payTypeId = type.pay_type_id;
                payChannel = type.class_name;
                useAccountBalance = type.is_account_balance;
                paymentType = type.payment_type;
                dataType = type.data_type;
            }

        });
    }

    /**
     * Sends the create-order request with the selected pay type, voucher and caller parameters,
     * then branches on the reply.
     */
    private void createOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserInfoStore.getToken());
        params.put("guid", UserInfoStore.getGuid());
        params.put("pay_type", payTypeId);
        params.put("useAccountBalance", useAccountBalance);
        params.put("source", "5");
        // Caller parameters are merged after the fixed keys, so a caller key with the same name
        // replaces them. prop_id is put last, so the voucher id always wins.
        params.putAll(payParams);
        params.put("prop_id", ticketId);

        ApiClient.getInstance()
                .url("https://api.tourney.cn/v1/order/createOrder")
                .params(params)
                .execute(new ActivityResponseCallback<BaseResponse<PayBlueStacksEntity>>(activity) {
                    @Override
                    public void onSuccess(final BaseResponse<PayBlueStacksEntity> response) {
                        // A failed reply only shows its message, and the page stays open.
                        if (response.isSuccess()) {
                            // Payment types "3" and "4" need no external step. After 500 ms the
                            // page posts events 7 and 10 and finishes.
                            if (TextUtils.equals("3", paymentType) || TextUtils.equals("4", paymentType)) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventManager.getInstance().post(7, response);
                                        EventManager.getInstance().post(10, response.getMessage());
                                        reportCancel = false;
                                        activity.finish();
                                    }
                                }, 500);
                            } else {
                                // Every other type posts event 7 right away, then decides the next
                                // step from payData, realAmount and orderNo.
                                EventManager.getInstance().post(7, response);

                                String payData = response.getData().payData;
                                String payPrice = response.getData().realAmount;
                                String orderNo = response.getData().orderNo;

                                // realAmount must parse as a decimal. A zero amount skips payment
                                // and finishes after 500 ms with event 10.
                                BigDecimal payPriceDecimal = new BigDecimal(payPrice);
                                if (payPriceDecimal.compareTo(BigDecimal.ZERO) == 0) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventManager.getInstance().post(10, response.getMessage());
                                            reportCancel = false;
                                            activity.finish();
                                        }
                                    }, 500);
                                } else {
                                    // The channel name is set from paymentType here, overriding
                                    // the class name copied from the selected type. An unknown
                                    // type shows a toast and returns with the page still open.
                                    if (paymentType.equals("1")) {
                                        payChannel = "Alipay";
                                    } else if (paymentType.equals("2")) {
                                        payChannel = "Wechat";
                                    } else {
                                        ToastUtils.showCustomToast("支付类型暂不支持");
                                        return;
                                    }

                                    // The same preference that makes loadPayChannels request
                                    // platform type "4" sends the order to the QR dialog. There
                                    // payData is loaded as the QR image URL.
                                    if (PrefUtils.getBoolean("bs_login_flag", false)) {
                                        showQrCodeDialog(payChannel, orderNo, payData, payPrice);
                                    } else {
                                        // Alipay orders whose data type is "5" carry a JSON form
                                        // to sign and submit. If parsing fails, a toast tells
                                        // the user and no payment starts.
                                        if ("Alipay".equals(payChannel) && "5".equals(dataType)) {
                                            try {
                                                JSONObject result = new JSONObject(payData);
                                                submitAlipayForm(result);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                ToastUtils.showCustomToast("支付失败，后端返回格式错误");
                                            }
                                        } else {
                                            // Any other channel or data type hands payData to
                                            // ActivityResultRouter. Its callback posts 10 with the
                                            // request id on success, or shows a toast and posts 11
                                            // on failure.
                                            ActivityResultRouter.pay(activity, payChannel, payData, false, orderNo,
                                                    response.getData().refererUrl, new PayResultCallback<String>() {
                                                        @Override
                                                        public void onSuccess(Activity context, String requestId) {
                                                            EventManager.getInstance().post(10, requestId);
                                                        }

                                                        @Override
                                                        public void onFailure(Activity context, int code, String message) {
                                                            ToastUtils.showCustomToast(message);
                                                            EventManager.getInstance().post(11, message);
                                                        }

                                                        @Override
                                                        public void onFinish(Activity context) {

                                                        }
                                                    });
                                        }
                                        // Started after either branch above, including a failed
                                        // JSON parse. The page closes 1000 ms later with
                                        // reportCancel cleared, so later results reach listeners
                                        // only through the events.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (activity != null) {
                                                    reportCancel = false;
                                                    activity.finish();
                                                }
                                            }
                                        }, 1000);
                                    }
                                }
                            }

                        } else {
                            ToastUtils.showCustomToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        // Transport errors post event 8 with the exception text and leave the page
                        // open.
                        EventManager.getInstance().post(8, exception.getMessage());
                    }
                });
    }

    /**
     * First of two chained requests. Its balance feeds loadPayChannels, so a failed reply shows a
     * toast and the pay-type list never loads.
     */
    private void loadUserBalance() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserInfoStore.getToken());
        params.put("guid", UserInfoStore.getGuid());
        ApiClient.getInstance()
                .url("https://bsapi.bluestacks.cn/ucentersdk/userRowInfo.html")
                .params(params)
                .execute(new ResponseCallback<BaseResponse<UserRowInfoEntity>>() {
                    @Override
                    public void onSuccess(BaseResponse<UserRowInfoEntity> data) {
                        if (data.isSuccess()) {
                            // Channels with the "cpsL"/"cpsl" prefix offer bindBsCoin as the
                            // balance; all others use accountBalance.
                            if (ChannelConfig.channel.startsWith("cpsL") || ChannelConfig.channel.startsWith("cpsl")) {
                                loadPayChannels(data.getData().bindBsCoin);
                            } else {
                                loadPayChannels(data.getData().accountBalance);
                            }
                        } else {
                            ToastUtils.showCustomToast(data.getMessage());
                        }
                    }
                });
    }


    @Override
    protected void loadData() {
        // Starts the balance request, which in turn loads the pay types.
        loadUserBalance();
    }

    /**
     * Joins entries as key=value separated by '&', with no trailing '&'. When signFlag is set,
     * keys are sorted in String order, so uppercase letters sort before lowercase. When urlFlag is
     * set, values are UTF-8 URL-encoded, and on an encoding failure the raw value is kept. For
     * example, {b=2, a=1} with signFlag gives "a=1&b=2". An empty map gives "".
     */
    private static String buildQueryString(Map<String, String> params, boolean signFlag, boolean urlFlag) {
        List<String> names = new ArrayList<String>(params.keySet());
        if (signFlag) {
            Collections.sort(names);
        }
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            String key = names.get(i);
            String value = params.get(key);
            if (urlFlag) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (i == names.size() - 1) {
                //拼接时，不包括最后一个'&'
                query.append(key).append("=").append(value);
            } else {
                query.append(key).append("=").append(value).append("&");
            }
        }
        return query.toString();
    }

    /**
     * platform_type is "4" under the login preference and "3" otherwise; use_type and sdk_source
     * are fixed.
     */
    private void loadPayChannels(String balance) {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserInfoStore.getToken());
        params.put("guid", UserInfoStore.getGuid());
        String platformType = PrefUtils.getBoolean("bs_login_flag", false) ? "4" : "3";
        params.put("platform_type", platformType);
        params.put("use_type", "2");
        params.put("sdk_source", "3");
        ApiClient.getInstance()
                .url("https://bsapi.bluestacks.cn/ucentersdk/payChannelList.html")
                .params(params)
                .execute(new ResponseCallback<BaseResponse<List<PayRechargeTypeEntity>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<PayRechargeTypeEntity>> response) {
                        // Success enables paying, swaps the spinner for the grid and caps the grid
                        // at three columns. Five types give 3 columns; two types give 2.
                        if (response.isSuccess()) {
                            payButton.setEnabled(true);
                            typeLoading.setVisibility(View.GONE);
                            payTypeGrid.setVisibility(View.VISIBLE);
                            payTypeGrid.setNumColumns(Math.min(response.getData().size(), 3));
                            payTypeAdapter.setTypes(response.getData());

                            // balance must be a decimal string. Paying from the balance is allowed
                            // when price minus voucher is at most the balance, since
                            // compareTo(...) < 1 means ≤. For example, 12.00 − 2.00 = 10.00
                            // against a balance of 10.00 is sufficient.
                            BigDecimal accountBalance = new BigDecimal(balance);
                            boolean sufficientBalance = DecimalUtils.subtract(price, new BigDecimal(ticketPrice)).compareTo(accountBalance) < 1;

                            payTypeAdapter.setCoinInfo(balance, sufficientBalance);
                            // Restores the selection index kept in BSSDKShowActivity's static
                            // field.
                            payTypeAdapter.setSelectedPosition(BSSDKShowActivity.selectedPayTypePosition);
                        } else {
                            // A failed list keeps the spinner showing and disables the pay button,
                            // so no order can be created.
                            payButton.setEnabled(false);
                            typeLoading.setVisibility(View.VISIBLE);
                            ToastUtils.showCustomToast(response.getMessage());
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bssdk_fragment_pay_dialog");
    }

    /**
     * Stores the map as a Serializable argument, so it comes back through getArguments when the
     * fragment is recreated.
     */
    public static PayDialogFragment newInstance(HashMap<String, String> params) {
        PayDialogFragment fragment = new PayDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PAY_MAP_KEY, params);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Order matters: read arguments, compute price, then initViews (needs price), setupListeners
     * (needs the views), and loadData last.
     */
    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            payParams = (HashMap<String, String>) getArguments().getSerializable(PAY_MAP_KEY);
        }

        String goodPrice = "0";
        if (payParams != null) {
            // A missing or non-numeric goods_price or goods_nums is logged, and the total stays
            // "0". For example, "6.00" and "2" give 12.00.
            try {
                BigDecimal goodsPrice = new BigDecimal(payParams.get("goods_price"));
                BigDecimal goodsNums = new BigDecimal(payParams.get("goods_nums"));
                BigDecimal totalPrice = DecimalUtils.multiply(goodsPrice, goodsNums);
                goodPrice = totalPrice.toString();
            } catch (Exception e) {
                LogUtils.error("SDKParamKey.GOODSPRICE or SDKParamKey.GOODSNUMS type error");
            }
        }

        price = new BigDecimal((payParams == null || TextUtils.isEmpty(goodPrice)) ? "0" : goodPrice);
        initViews();
        setupListeners();
        loadData();
    }

    private static final int MSG_POLL = 0;
    private static final int POLL_DELAY_MS = 2000;

    /**
     * Replaces any queued poll tick with one for this order after delay ms, so at most one tick is
     * pending at a time.
     */
    public void schedulePoll(String orderNo, int delay) {
        Message msg = pollHandler.obtainMessage();
        msg.what = MSG_POLL;
        msg.obj = orderNo;
        pollHandler.removeMessages(MSG_POLL);
        pollHandler.sendMessageDelayed(msg, delay);
    }

    // 弹出支付二维码弹框
    private void showQrCodeDialog(final String payChannel, final String orderNo, String qrCodeUrl, String price) {
        // Gives 30 ticks of 2000 ms, about a minute. Polling starts immediately with delay 0, and
        // the sheet behind the dialog is hidden.
        countdown = 30;
        getContentView().setVisibility(View.GONE);
        schedulePoll(orderNo, 0);

        // The dialog cannot be cancelled by back or an outside touch, so the close icon and the
        // polling path are the ways it ends.
        final AlertDialog dialog = new AlertDialog.Builder(activity, ResourceUtils.getStyleId(activity, "dialog")).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        assert window != null;
        window.setContentView(ResourceUtils.getLayoutId(activity, "bssdk_layout_pay_qrcode"));

        ImageView imageView = window.findViewById(ResourceUtils.getViewId(activity, "iv_pay_qrcode"));
        ImageView closeImageView = window.findViewById(ResourceUtils.getViewId(activity, "iv_pay_qrcode_close"));
        TextView title = window.findViewById(ResourceUtils.getViewId(activity, "tv_pay_qrcode_price_title"));
        ProgressBar progressBar = window.findViewById(ResourceUtils.getViewId(activity, "pb_pay_qrcode_loading"));

        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);

        String text = activity.getString(ResourceUtils.getStringId(activity, "bssdk_pay_qrcode_price_title"));
        // The title is filled only for the Alipay and Wechat channels; otherwise it keeps its
        // layout text.
        if (TextUtils.equals(payChannel, "Alipay")) {
            title.setText(String.format(text, "支付宝"));
        } else if (TextUtils.equals(payChannel, "Wechat")) {
            title.setText(String.format(text, "微信"));
        }

        TextView priceTextView = window.findViewById(ResourceUtils.getViewId(activity, "tv_pay_qrcode_price"));
        TextView priceDecimalTextView = window.findViewById(ResourceUtils.getViewId(activity, "tv_pay_qrcode_price2"));

        // Splits the amount at the dot: "12.50" shows "12" and ".50". An amount with no dot, such
        // as "12", leaves the fraction view as laid out.
        String[] priceArray = price.split("\\.");
        priceTextView.setText(priceArray[0]);
        if (priceArray.length == 2) {
            priceDecimalTextView.setText(String.format(".%s", priceArray[1]));
        }

        Picasso.with(activity).load(qrCodeUrl).into(imageView);

        // Only the close icon posts event 9 here. The dismiss listener below then finishes the
        // activity for any dismissal.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    EventManager.getInstance().post(9, "用户关闭二维码");
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    // 提交支付宝表单
    private void submitAlipayForm(JSONObject jsonObject) throws JSONException {
        final Map<String, String> params = new HashMap<>();
        params.put("appId", jsonObject.getString("appId"));
        params.put("deviceType", jsonObject.getString("deviceType"));
        params.put("funcode", jsonObject.getString("funcode"));
        params.put("mhtCharset", jsonObject.getString("mhtCharset"));
        params.put("mhtCurrencyType", jsonObject.getString("mhtCurrencyType"));
        params.put("mhtOrderAmt", jsonObject.getString("mhtOrderAmt"));
        params.put("mhtOrderDetail", jsonObject.getString("mhtOrderDetail"));
        params.put("mhtOrderName", jsonObject.getString("mhtOrderName"));
        params.put("mhtOrderNo", jsonObject.getString("mhtOrderNo"));
        params.put("mhtOrderStartTime", jsonObject.getString("mhtOrderStartTime"));
        params.put("mhtOrderTimeOut", jsonObject.getString("mhtOrderTimeOut"));
        params.put("mhtOrderType", jsonObject.getString("mhtOrderType"));
        params.put("mhtReserved", jsonObject.getString("mhtReserved"));
        params.put("mhtSignType", jsonObject.getString("mhtSignType"));
        params.put("notifyUrl", jsonObject.getString("notifyUrl"));
        params.put("version", jsonObject.getString("version"));
        params.put("payChannelType", jsonObject.getString("payChannelType"));
        params.put("mhtSignature", jsonObject.getString("mhtSignature"));

        new AsyncTask<JSONObject, Integer, String>() {
            @Override
            protected String doInBackground(JSONObject... jo) {
                // 按字段名排序拼接签名以外的所有字段
                String signStr = params.remove("mhtSignature");
                String strMessage = buildQueryString(params, true, false);
                //最终结果为:$[strMesaage]&mhtSignature=$[signStr]
                StringBuilder sb = new StringBuilder();
                sb.append(strMessage)
                        .append("&").append("mhtSignature=").append(signStr);

                return sb.toString();
            }

            @Override
            protected void onPostExecute(String reqData) {
                //对mhtReserved字段进行urlencode
                String mhtReserved = params.get("mhtReserved");
                // Only the mhtReserved value is URL-encoded, applied afterwards by text
                // replacement. String.replace swaps every occurrence of that raw text in the
                // request.
                if (!TextUtils.isEmpty(mhtReserved) && reqData.contains(mhtReserved)) {
                    try {
                        String replaceChars = URLEncoder.encode(mhtReserved, "UTF-8");
                        reqData = reqData.replace(mhtReserved, replaceChars);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on the main thread after the form is built, with the SDK controller set as
                // the result receiver before pay is called.
                BSSDK.getInstance().getSdkController().payPlugin
                        .setCallResultReceiver(BSSDK.getInstance().getSdkController())
                        .pay(reqData);
            }
        }.execute();
    }

    // 查询订单支付结果
    // queryType(查询类型) 0:轮询 1:单次查询
    private void queryOrderStatus(String orderNo, int queryType) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);

        // Poll requests time out after 2000 ms, the same as the tick interval. Only status 2 or 5
        // stops polling, posts 10 and finishes; any other status waits for the next tick.
        if (queryType == 0) {
            ApiClient.getInstance().url("https://api.tourney.cn/v1/order/getOrderStatus?")
                    .params(params)
                    .timeout(2000)
                    .execute(new ResponseCallback<BaseResponse<PayOrderStatusEntity>>() {
                        @Override
                        public void onSuccess(BaseResponse<PayOrderStatusEntity> response) {
                            int payStatus = response.result.status;
                            if (payStatus == 2 || payStatus == 5) {
                                pollHandler.removeCallbacksAndMessages(null);
                                EventManager.getInstance().post(10, response.getMessage());
                                reportCancel = false;
                                activity.finish();
                            }
                        }
                    });
        } else if (queryType == 1) {
            // The single check ends the page on any status: 2 or 5 posts 10, and everything else
            // posts 11, with reportCancel cleared both ways.
            ApiClient.getInstance().url("https://api.tourney.cn/v1/order/getOrderStatus?")
                    .params(params)
                    .execute(new ActivityResponseCallback<BaseResponse<PayOrderStatusEntity>>(activity) {
                        @Override
                        public void onSuccess(BaseResponse<PayOrderStatusEntity> response) {
                            int payStatus = response.result.status;
                            if (payStatus == 2 || payStatus == 5) {
                                pollHandler.removeCallbacksAndMessages(null);
                                EventManager.getInstance().post(10, response.getMessage());
                                reportCancel = false;
                                activity.finish();
                            } else {
                                pollHandler.removeCallbacksAndMessages(null);
                                EventManager.getInstance().post(11, response.getMessage());
                                reportCancel = false;
                                activity.finish();
                            }
                        }
                    });
        }
    }

    // 上报支付宝支付成功消息
    private void reportPayCallback(String payChannel, String payData, String orderNo) {
        if (TextUtils.equals(payChannel, "Alipay")) {
            Map<String, String> extraParams = new HashMap<>();
            extraParams.put("payData", payData);
            ApiClient.getInstance().url("https://bsapi.bluestacks.cn/ucentersdk/aliAppCallback.html")
                    .params(extraParams)
                    .execute(new ActivityResponseCallback<BaseResponse<Object>>(activity) {
                        @Override
                        public void onSuccess(BaseResponse<Object> response) {
                            LogUtils.debug("TAG", "response => " + response.getMessage());
                            if (response.isSuccess()) {
                                EventManager.getInstance().post(10, response.getMessage());
                                reportCancel = false;
                                finishPage();
                            }
                        }
                    });
        } else if (TextUtils.equals(payChannel, "Wechat")) {
            queryOrderStatus(orderNo, 1);
        }
    }

}
