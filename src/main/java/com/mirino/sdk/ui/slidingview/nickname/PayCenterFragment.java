/*
 * Shows a recharge screen that fills two grids from the server, one with goods and one with
 * payment channels, and takes either a chosen goods item or a typed custom amount. The selection
 * listeners write goodsId, price and the channel fields, and submitOrder reads them when confirm
 * is tapped. After the order is created, one of three paths runs: a QR-code dialog whose order
 * status is polled through statusHandler, an Alipay form handed to the SDK pay plugin, or
 * ActivityResultRouter.pay. The countdown, payDialog and statusHandler fields tie the polling to
 * the dialog. onViewReady must run initViews before bindListeners and loadData, because both use
 * the views and adapters it creates.
 */
package com.mirino.sdk.ui.slidingview.nickname;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.base.BaseFragment;
import com.mirino.sdk.bean.PayOrderStatusEntity;
import com.mirino.sdk.bean.PayRechargeGoodsEntity;
import com.mirino.sdk.bean.PayRechargeTypeEntity;
import com.mirino.sdk.callback.ActivityResponseCallback;
import com.mirino.sdk.callback.ResponseCallback;
import com.mirino.sdk.http.ApiClient;
import com.mirino.sdk.openbean.BaseResponse;
import com.mirino.sdk.openbean.PayBlueStacksEntity;
import com.mirino.sdk.pay.ActivityResultRouter;
import com.mirino.sdk.pay.core.PayResultCallback;
import com.mirino.sdk.ui.slidingview.adapter.PayRechargeGoodsAdapter;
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

public class PayCenterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Only message code statusHandler handles; scheduleStatusCheck removes earlier messages with
     * this code, so at most one check is pending at a time.
     */
    private static final int MSG_CHECK_STATUS = 0;
    /**
     * Used both as the delay between status polls and as the request timeout of each poll, so a
     * poll request is given no longer than the gap before the next one.
     */
    private static final int POLL_TIMEOUT_MS = 4000;
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_ACCOUNT_BALANCE = "accountBalance";

    private TextView backButton;
    private TextView recordButton;
    private TextView userIdText;
    private TextView moneyText;
    private ProgressBar typeLoadingBar;
    private GridView typeGrid;
    private ProgressBar loadingBar;
    private GridView goodsGrid;
    private EditText priceInput;
    private Button confirmButton;

    private String userName;
    private String accountBalance;
    /**
     * Amount sent as custom_price; it starts at "0" and is overwritten by the goods listener or
     * the price field.
     */
    private String price = "0";
    /**
     * Id of the chosen goods item, or "-1" once a custom amount has been typed.
     */
    private String goodsId;
    private String dataType;
    /**
     * Empty until a payment channel is chosen through the type adapter's listener.
     */
    private String payTypeId = "";
    private String payChannelName;
    private String paymentType;

    /**
     * Grid position remembered while the goods grid lacks focus, restored when focus returns; -1
     * means nothing to restore.
     */
    private int goodsSelection = -1;
    /**
     * Same remember-and-restore role as goodsSelection, for the payment type grid.
     */
    private int typeSelection = -1;
    /**
     * Set while a create-order request is in flight so repeated confirm taps send only one order;
     * each callback path clears it.
     */
    private boolean requestInProgress = false;
    /**
     * Polls left before the QR payment times out; showPayQrCode resets it to 30.
     */
    private int countdown = 30;
    private PayRechargeGoodsAdapter goodsAdapter;
    private PayRechargeTypeAdapter typeAdapter;
    private AlertDialog payDialog;

    /**
     * Polling loop: each MSG_CHECK_STATUS queues the next check POLL_TIMEOUT_MS later, queries the
     * order once and uses up one count. With countdown at 30, the first check runs at once and the
     * thirtieth about 116 seconds later (29 × 4000 ms). The thirtieth check also clears every
     * queued message, including the one just scheduled, and closes the dialog.
     */
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CHECK_STATUS) {
                if (msg.obj instanceof String) {
                    String orderNo = (String) msg.obj;
                    // Rescheduled before the query so polling goes on whether or not this request
                    // answers; the query callback or the timeout branch stops it.
                    scheduleStatusCheck(orderNo, POLL_TIMEOUT_MS);
                    queryOrderStatus(orderNo, 0);
                    --countdown;
                    if (countdown <= 0) {
                        // Clears the check that was queued a moment earlier, which ends the loop.
                        statusHandler.removeCallbacksAndMessages(null);
                        ToastUtils.showCustomToast("支付超时");
                        if (payDialog != null && payDialog.isShowing()) {
                            payDialog.dismiss();
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Puts the user name and balance into the arguments Bundle so onCreate can read them back when
     * the fragment is created, including when it is recreated.
     */
    public static PayCenterFragment newInstance(String userName, String accountBalance) {
        PayCenterFragment fragment = new PayCenterFragment();
        Bundle args = new Bundle();
        args.putString(KEY_USER_NAME, userName);
        args.putString(KEY_ACCOUNT_BALANCE, accountBalance);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id, and each check is guarded against views that have not
        // been looked up yet.
        if (backButton != null && v.getId() == backButton.getId()) {
            obtainFragmentManager(activity).popBackStack();
        } else if (recordButton != null && v.getId() == recordButton.getId()) {
            // Opens the payment record screen with empty arguments in the container named
            // "fl_slidingview_parent".
            switchFragment(this, PayRecordFragment.newInstance("", ""), "fl_slidingview_parent");
        } else if (confirmButton != null && v.getId() == confirmButton.getId()) {
            submitOrder();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, userName and accountBalance stay null and initViews shows them as
        // such.
        if (getArguments() != null) {
            userName = getArguments().getString(KEY_USER_NAME);
            accountBalance = getArguments().getString(KEY_ACCOUNT_BALANCE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending status check so polling does not go on once the view is gone.
        statusHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initViews() {
        backButton = (TextView) findView("tv_pay_center_back");
        recordButton = (TextView) findView("tv_pay_record");
        userIdText = (TextView) findView("tv_pay_center_userid");
        moneyText = (TextView) findView("tv_pay_center_money");
        typeLoadingBar = (ProgressBar) findView("pb_pay_center_type_loading");
        typeGrid = (GridView) findView("gv_pay_center_type");
        loadingBar = (ProgressBar) findView("pb_pay_center_loading");
        goodsGrid = (GridView) findView("gv_pay_center");
        priceInput = (EditText) findView("et_pay_center_price");
        // Numeric keyboard only. The 9-character limit below caps a typed amount at 999999999.
        priceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        priceInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        confirmButton = (Button) findView("btn_pay_center_confirm");
        goodsAdapter = new PayRechargeGoodsAdapter(activity);
        goodsGrid.setAdapter(goodsAdapter);
        typeAdapter = new PayRechargeTypeAdapter(activity, 1);
        typeGrid.setAdapter(typeAdapter);
        userIdText.setText(userName);
        // The balance is put into the format string resource bssdk_center_pay_text.
        moneyText.setText(String.format(getStringByName("bssdk_center_pay_text"), accountBalance));
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        // Order matters: listeners and requests touch views and adapters that initViews sets up.
        initViews();
        bindListeners();
        loadData();
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bssdk_fragment_pay_center");
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The watcher sits on the confirm button, not on the price field. Each setText on the
        // button re-runs it, so the enabled state is checked again after every price change.
        confirmButton.addTextChangedListener(new PriceWatcher());
        priceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor stays hidden until the field is tapped. Each text change and goods
                // selection hides it again.
                priceInput.setCursorVisible(true);
            }
        });
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                priceInput.setCursorVisible(false);
                if (!TextUtils.isEmpty(s)) {
                    // A typed amount replaces any goods choice: the highlight is cleared and
                    // goodsId becomes "-1".
                    goodsAdapter.setSelectedPosition(-1);
                    goodsAdapter.notifyDataSetChanged();
                    goodsId = "-1";
                    // Normalised through BigDecimal, with a lone "." read as zero. For example
                    // "007" becomes "7" and the button shows "7.00".
                    price = new BigDecimal(TextUtils.equals(s.toString(), ".") ? "0" : s.toString()).toString();
                    confirmButton.setText(getString(ResourceUtils.getStringId(activity, "bssdk_confirm_payment_price_text"), price + ".00"));
                } else {
                    // Clearing the field puts the highlight back on the first goods item. The
                    // rebind this starts fires the goods listener for that item, which sets
                    // goodsId and price from it.
                    goodsAdapter.setSelectedPosition(0);
                    goodsAdapter.notifyDataSetChanged();
                }
            }
        });
        goodsAdapter.setOnGoodsSelectedListener(new PayRechargeGoodsAdapter.OnGoodsSelectedListener() {
            @Override
            public void onGoodsSelected(PayRechargeGoodsEntity entity) {
                priceInput.setCursorVisible(false);
                // With text in the field, clearing it runs the text watcher's empty branch, which
                // moves the highlight to item 0. The position is read first and restored
                // afterwards.
                if (!TextUtils.isEmpty(priceInput.getText().toString())) {
                    // Clearing the field highlights the first item; the chosen item keeps it.
                    int chosen = goodsAdapter.getSelectedPosition();
                    priceInput.setText("");
                    goodsAdapter.setSelectedPosition(chosen);
                }
                goodsId = entity.id;
                // A discount of zero or less uses goods_price, anything above zero uses
                // discount_price. For example, discount "0" with goods_price "6" gives "6", and
                // discount "0.8" with discount_price "4.80" gives "4.80". The discount must parse
                // as a BigDecimal.
                if (new BigDecimal(entity.discount).compareTo(BigDecimal.ZERO) < 1) {
                    price = TextUtils.isEmpty(entity.goods_price) ? "0" : entity.goods_price;
                } else {
                    price = TextUtils.isEmpty(entity.discount_price) ? "0" : entity.discount_price;
                }
                confirmButton.setText(getString(ResourceUtils.getStringId(activity, "bssdk_confirm_payment_price_text"),
                        price));
            }
        });
        typeAdapter.setOnTypeSelectedListener(new PayRechargeTypeAdapter.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(PayRechargeTypeEntity type) {
                // These four fields are read later by submitOrder: payTypeId goes to the server,
                // and paymentType and dataType pick the payment path.
                payTypeId = type.pay_type_id;
                payChannelName = type.class_name;
                paymentType = type.payment_type;
                dataType = type.data_type;
            }
        });
        typeGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Key or focus navigation moves the adapter highlight. Any remembered position is
                // dropped because the highlight is now current.
                typeAdapter.setSelectedPosition(position);
                typeSelection = -1;
                typeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Remembered so onFocusChange can put the highlight back when the grid regains
                // focus.
                typeSelection = typeAdapter.getSelectedPosition();
            }
        });
        typeGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Restores the position saved when focus left, then clears the saved value so
                    // it is applied only once.
                    if (typeSelection >= 0) {
                        typeAdapter.setSelectedPosition(typeSelection);
                        typeSelection = -1;
                        typeAdapter.notifyDataSetChanged();
                    }
                } else {
                    typeSelection = typeAdapter.getSelectedPosition();
                }
            }
        });
        goodsGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                priceInput.setCursorVisible(false);
                // Choosing goods by navigation also discards a typed amount, which runs the price
                // field's empty branch before the highlight moves here.
                if (!TextUtils.isEmpty(priceInput.getText().toString())) {
                    priceInput.setText("");
                }
                goodsAdapter.setSelectedPosition(position);
                goodsSelection = -1;
                goodsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                goodsSelection = goodsAdapter.getSelectedPosition();
            }
        });
        goodsGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (goodsSelection >= 0) {
                        goodsAdapter.setSelectedPosition(goodsSelection);
                        goodsSelection = -1;
                        goodsAdapter.notifyDataSetChanged();
                    }
                } else {
                    goodsSelection = goodsAdapter.getSelectedPosition();
                }
            }
        });
    }

    private void submitOrder() {
        // Ignored while an earlier order request is pending. requestInProgress is cleared in both
        // onSuccess and onError.
        if (!requestInProgress) {
            requestInProgress = true;
            Map<String, String> param = new HashMap<>();
            param.put("token", UserInfoStore.getToken());
            param.put("guid", UserInfoStore.getGuid());
            param.put("goods_id", goodsId);
            param.put("goods_nums", "1");
            // The price is passed through DecimalUtils.round with scale 2 before sending. It must
            // parse as a BigDecimal, which both the goods listener and the text watcher ensure.
            param.put("custom_price",
                    DecimalUtils.round(new BigDecimal(price), 2).toString());
            param.put("payType", payTypeId);
            ApiClient.getInstance().url("https://api.orders.example/v1/order/createRechargeOrder").params(param).enqueue(new ResponseCallback<BaseResponse<PayBlueStacksEntity>>() {
                @Override
                public void onSuccess(BaseResponse<PayBlueStacksEntity> response) {
                    if (response.isSuccess()) {
                        String payData = response.getData().payData;
                        String realAmount = response.getData().realAmount;
                        String orderNo = response.getData().orderNo;
                        // paymentType picks the channel name used below. Only "1" and "2" go
                        // ahead; any other value shows a toast and frees the request guard before
                        // returning.
                        if (paymentType.equals("1")) {
                            payChannelName = "Alipay";
                        } else if (paymentType.equals("2")) {
                            payChannelName = "Wechat";
                        } else {
                            ToastUtils.showCustomToast("支付类型暂不支持");
                            requestInProgress = false;
                            return;
                        }
                        /*扫码支付判定条件*/
                        if (PrefUtils.getBoolean("bs_login_flag", false)) {
                            // When bs_login_flag is true, every supported channel is paid by QR
                            // code, whatever the dataType.
                            showPayQrCode(orderNo, payData, realAmount);
                        } else if ("Alipay".equals(payChannelName) && "5".equals(dataType)) {
                            try {
                                JSONObject jsonObject = new JSONObject(payData);
                                submitAlipayForm(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showCustomToast("支付失败，后端返回格式错误");
                            }
                        } else {
                            ActivityResultRouter.pay(activity, payChannelName, payData, true, orderNo,
                                    response.getData().refererUrl, new PayResultCallback<String>() {
                                        @Override
                                        public void onSuccess(Activity who, String result) {
                                            ToastUtils.showCustomToast(result);
                                        }

                                        @Override
                                        public void onFailure(Activity who, int code, String message) {
                                            ToastUtils.showCustomToast(message);
                                        }

                                    });
                        }
                    } else {
                        ToastUtils.showCustomToast(response.getMessage());
                    }
                    // Reached on server failure and on each supported path, which frees confirm
                    // for another order.
                    requestInProgress = false;
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    requestInProgress = false;
                }
            });
        }
    }

    private void loadPayChannels() {
        Map<String, String> param = new HashMap<>();
        param.put("token", UserInfoStore.getToken());
        param.put("guid", UserInfoStore.getGuid());
        // platform_type follows the same bs_login_flag that later chooses the QR-code path: "4"
        // when set, "3" otherwise.
        param.put("platform_type", PrefUtils.getBoolean("bs_login_flag", false) ? "4" : "3");
        param.put("use_type", "1");
        param.put("sdk_source", "3");
        ApiClient.getInstance().url("https://api.usercenter.example/ucentersdk/payChannelList.html").params(param).enqueue(new ResponseCallback<BaseResponse<List<PayRechargeTypeEntity>>>() {
            @Override
            public void onSuccess(BaseResponse<List<PayRechargeTypeEntity>> response) {
                if (response.isSuccess()) {
                    typeLoadingBar.setVisibility(View.GONE);
                    typeGrid.setVisibility(View.VISIBLE);
                    // At most three columns. For example, 2 channels give 2 columns and 5 give 3
                    // columns over two rows.
                    typeGrid.setNumColumns(Math.min(response.getData().size(), 3));
                    typeAdapter.setTypes(response.getData());
                    // The first channel is highlighted by default.
                    typeAdapter.setSelectedPosition(0);
                } else {
                    // On failure the spinner stays and the grid stays hidden; nothing retries.
                    typeLoadingBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    protected void loadData() {
        Map<String, String> param = new HashMap<>();
        param.put("token", UserInfoStore.getToken());
        param.put("guid", UserInfoStore.getGuid());
        // The goods request and the channel request below are sent back to back without waiting,
        // so they may answer in either order. Each fills only its own grid.
        ApiClient.getInstance().url("https://api.usercenter.example/ucentersdk/payRechargeGoods.html").params(param).enqueue(new ResponseCallback<BaseResponse<List<PayRechargeGoodsEntity>>>() {
            @Override
            public void onSuccess(BaseResponse<List<PayRechargeGoodsEntity>> response) {
                if (response.isSuccess()) {
                    loadingBar.setVisibility(View.GONE);
                    goodsGrid.setVisibility(View.VISIBLE);
                    // On failure the goods spinner stays visible and the grid stays hidden.
                    goodsAdapter.setGoods(response.getData());
                } else {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }
        });
        loadPayChannels();
    }

    /**
     * Enables confirm when the current price is zero or more (compareTo > -1); an empty price
     * counts as zero.
     */
    private class PriceWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            BigDecimal p = new BigDecimal(TextUtils.isEmpty(price) ? "0" : price);
            confirmButton.setEnabled(p.compareTo(BigDecimal.ZERO) > -1);
        }
    }

    private void scheduleStatusCheck(String orderNo, int timeoutDelay) {
        // obtainMessage reuses a pooled Message bound to statusHandler. The order number rides in
        // obj, which handleMessage checks with instanceof.
        Message msg = statusHandler.obtainMessage();
        msg.what = MSG_CHECK_STATUS;
        msg.obj = orderNo;
        // Clearing earlier checks first keeps a single polling chain even when this is called
        // again while one is pending.
        statusHandler.removeMessages(MSG_CHECK_STATUS);
        statusHandler.sendMessageDelayed(msg, timeoutDelay);
    }

    private void showPayQrCode(String orderNo, String payData, String realAmount) {
        // Each QR dialog gets a fresh 30 polls, and the first check is sent with no delay.
        countdown = 30;
        scheduleStatusCheck(orderNo, 0);
        payDialog = new AlertDialog.Builder(activity, ResourceUtils.getStyleId(activity, "dialog")).create();
        payDialog.setCanceledOnTouchOutside(false);
        // Back and outside taps are blocked, so the dialog closes only through the close view, a
        // final order status or the poll timeout.
        payDialog.setCancelable(false);
        payDialog.show();
        final Window window = payDialog.getWindow();
        // The content view is set after show() because AlertDialog installs its own layout when it
        // is first shown.
        window.setContentView(ResourceUtils.getLayoutId(activity, "bssdk_layout_pay_qrcode"));

        ImageView qrCodeImg = window.findViewById(ResourceUtils.getViewId(activity, "iv_pay_qrcode"));
        ImageView closeView = window.findViewById(ResourceUtils.getViewId(activity, "iv_pay_qrcode_close"));
        TextView payWay = window.findViewById(ResourceUtils.getViewId(activity, "tv_pay_qrcode_price_title"));
        ProgressBar progressBar = window.findViewById(ResourceUtils.getViewId(activity, "pb_pay_qrcode_loading"));

        progressBar.setVisibility(View.GONE);
        qrCodeImg.setVisibility(View.VISIBLE);
        String tips = activity.getString(ResourceUtils.getStringId(activity, "bssdk_pay_qrcode_price_title"));
        // The title gets a channel label only for Alipay and Wechat, the only two names
        // submitOrder lets through to here.
        if (TextUtils.equals(payChannelName, "Alipay")) {
            payWay.setText(String.format(tips, "支付宝"));
        } else if (TextUtils.equals(payChannelName, "Wechat")) {
            payWay.setText(String.format(tips, "微信"));
        }

        TextView priceFinalView = window.findViewById(ResourceUtils.getViewId(activity, "tv_pay_qrcode_price"));
        TextView priceDotView = window.findViewById(ResourceUtils.getViewId(activity, "tv_pay_qrcode_price2"));

        // "12.50" shows "12" in one view and ".50" in the other; a value without a point leaves
        // the second view unchanged.
        String[] amountArray = realAmount.split("\\.");
        priceFinalView.setText(amountArray[0]);
        if (amountArray.length == 2) {
            priceDotView.setText(String.format(".%s", amountArray[1]));
        }

        // payData is loaded as an image URL into the QR-code view.
        Picasso.with(activity).load(payData).into(qrCodeImg);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payDialog != null && payDialog.isShowing()) {
                    payDialog.dismiss();
                }
            }
        });
        payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every way of closing the dialog stops polling, including the close button and
                // the dismiss calls in the timeout and status branches.
                statusHandler.removeCallbacksAndMessages(null);
            }
        });
    }

    /**
     * 显示支付结果
     *
     * @param orderNo 流水号
     * @param mode    0:定时轮询  1:支付后返回查询
     */
    private void queryOrderStatus(String orderNo, final int mode) {
        Map<String, String> param = new HashMap<>();
        param.put("orderNo", orderNo);
        // Mode 0 is a timer poll with a short timeout and no handling of other statuses. Mode 1
        // also stops polling and shows the server message for other statuses.
        if (mode == 0) {
            ApiClient.getInstance().url("https://api.orders.example/v1/order/getOrderStatus?").params(param).timeout(POLL_TIMEOUT_MS).enqueue(new ResponseCallback<BaseResponse<PayOrderStatusEntity>>() {
                @Override
                public void onSuccess(BaseResponse<PayOrderStatusEntity> response) {
                    // Status 2 or 5 ends the payment: polling stops, the dialog closes, and the
                    // fragment is popped 200 ms later. Other statuses wait for the next poll.
                    if (response.result.status == 2 || response.result.status == 5) {
                        statusHandler.removeCallbacksAndMessages(null);
                        if (payDialog != null && payDialog.isShowing()) {
                            payDialog.dismiss();
                        }
                        // The pop is posted 200 ms later, after the dialog has dismissed. The
                        // activity is checked again when it runs.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activity != null) {
                                    obtainFragmentManager(activity).popBackStack();
                                }
                            }
                        }, 200);
                        ToastUtils.showCustomToast(response.getMessage());
                    }
                }
            });
        } else if (mode == 1) {
            // ActivityResponseCallback is given the activity, unlike the timer poll's plain
            // ResponseCallback.
            ApiClient.getInstance().url("https://api.orders.example/v1/order/getOrderStatus?").params(param).enqueue(new ActivityResponseCallback<BaseResponse<PayOrderStatusEntity>>(activity) {
                @Override
                public void onSuccess(BaseResponse<PayOrderStatusEntity> result) {
                    if (result.result.status == 2 || result.result.status == 5) {
                        statusHandler.removeCallbacksAndMessages(null);
                        if (payDialog != null && payDialog.isShowing()) {
                            payDialog.dismiss();
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activity != null) {
                                    obtainFragmentManager(activity).popBackStack();
                                }
                            }
                        }, 200);
                        ToastUtils.showCustomToast(result.getMessage());
                    } else {
                        // Any other status also stops polling in this mode, so a query made after
                        // returning from payment ends with one message.
                        statusHandler.removeCallbacksAndMessages(null);
                        ToastUtils.showCustomToast(result.getMessage());
                    }
                }
            });
        }
    }

    private void submitAlipayForm(JSONObject jsonObject) throws JSONException {
        // Captured by the AsyncTask below, which removes mhtSignature in the background and reads
        // mhtReserved back on the main thread.
        HashMap<String, String> params = new HashMap<>();
        // Every key is required. getString throws JSONException on a missing one, and the caller
        // shows a toast.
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

        // Building the string runs on a worker thread; handing it to the pay plugin runs in
        // onPostExecute on the main thread.
        new AsyncTask<JSONObject, Integer, String>() {
            @Override
            protected String doInBackground(JSONObject... objects) {
                // The signature pair is taken out, the other keys are sorted and values left
                // unencoded, then the signature pair is added at the end.
                String signData = "mhtSignature=" + params.remove("mhtSignature");
                String postData = buildQueryString(params, true, false);
                return postData + "&" + signData;
            }

            @Override
            protected void onPostExecute(String param) {
                //处理中文
                String mhtReserved = params.get("mhtReserved");
                // Every occurrence of the raw mhtReserved value in the string is replaced with its
                // UTF-8 URL encoding, and the other values stay raw. A missing or empty
                // mhtReserved leaves the string unchanged.
                if (!TextUtils.isEmpty(mhtReserved) && param.contains(mhtReserved)) {
                    try {
                        param = param.replace(mhtReserved, URLEncoder.encode(mhtReserved, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // The SDK controller is set as the pay plugin's result receiver before the request
                // string is passed to pay.
                BSSDK.getInstance().getSdkController().payPlugin.setCallResultReceiver(BSSDK.getInstance().getSdkController())
                        .pay(param);
            }
        }.execute();
    }

    /**
     * Joins key=value pairs with "&", with no separator after the last pair. For example {b=2,
     * a=1} sorted gives "a=1&b=2", and an empty map gives "". Sorting uses String natural order;
     * unsorted output follows the map's iteration order.
     */
    private static String buildQueryString(Map<String, String> params, boolean doSort, boolean doEncode) {
        List<String> paramKeys = new ArrayList<>(params.keySet());
        if (doSort) {
            Collections.sort(paramKeys);
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < paramKeys.size(); i++) {
            String key = paramKeys.get(i);
            String value = params.get(key);
            if (doEncode) {
                try {
                    // UTF-8 is always supported, so the catch leaves the value raw only in theory.
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // The last pair is written without a trailing "&".
            if (i == paramKeys.size() - 1) {
                stringBuilder.append(key).append("=").append(value);
            } else {
                stringBuilder.append(key).append("=").append(value).append("&");
            }
        }
        return stringBuilder.toString();
    }

    private void handlePayCallback(String payChannelName, String payData, String orderNo) {
        Map<String, String> param = new HashMap<>();
        param.put("payData", payData);
        // Alipay results are posted to the server callback, and a success shows the message and
        // leaves the screen. Wechat results instead run a mode-1 status query for the order.
        if (TextUtils.equals(payChannelName, "Alipay")) {
            ApiClient.getInstance().url("https://api.usercenter.example/ucentersdk/aliAppCallback.html").params(param).enqueue(new ActivityResponseCallback<BaseResponse<Object>>(activity) {
                @Override
                public void onSuccess(BaseResponse<Object> response) {
                    LogUtils.error("TAG", "response => " + response.getMessage());
                    if (response.isSuccess()) {
                        ToastUtils.showCustomToast(response.getMessage());
                        obtainFragmentManager(activity).popBackStack();
                    }
                }
            });
        } else if (TextUtils.equals(payChannelName, "Wechat")) {
            queryOrderStatus(orderNo, 1);
        }
    }
}
