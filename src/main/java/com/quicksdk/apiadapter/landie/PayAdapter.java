/*
 * Runs payments through BSSDK and reports their outcome to QuickSDK's pay notifier. pay stores the
 * order, fills the BSSDK parameter map and sets atPay. The BSSDK event handlers in ActivityAdapter
 * then either call payFailed and clear the flag, or leave it set so that ActivityAdapter.onResume
 * calls paySuccessed. The stored orderInfo and sdkOrderNo are read by the notifier methods, so
 * those methods expect pay to have run first.
 */
package com.quicksdk.apiadapter.landie;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.mirino.sdk.BSSDK;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;

import java.util.HashMap;

public class PayAdapter implements IPayAdapter {
    /**
     * True from the start of pay until a failure event, pay's catch block or the next onResume
     * clears it.
     */
    private boolean atPay;
    private String channelName;
    private String couponId;
    private String couponMoney;
    private OrderInfo orderInfo;
    private String payType;
    /**
     * Order id passed in by pay; getOrderId prefers it over the game's own order id whenever it is
     * non-empty.
     */
    private String sdkOrderNo;
    private String logTag;


    private static class AdapterHolder {
        private static PayAdapter instance = new PayAdapter();
    }


    public PayAdapter() {
        // Copied once, at construction, so the tag is empty if the singleton is created before
        // ActivityAdapter.onApplicationInit.
        this.logTag = ActivityAdapter.logTag;
        this.payType = "";
        this.channelName = "";
        this.couponId = "";
        this.couponMoney = "";
    }


    public static PayAdapter getInstance() {
        return AdapterHolder.instance;
    }


    @Override
    public void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
    }


    /**
     * Reads the app's label through the activity held by UserAdapter, so that adapter must already
     * hold an activity.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = UserAdapter.getInstance().getActivity().getApplicationContext().getPackageManager();
            applicationInfo =
                    packageManager.getApplicationInfo(UserAdapter.getInstance().getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return (String) packageManager.getApplicationLabel(applicationInfo);
    }


    /**
     * Same lookup as the no-argument version, but it uses the given activity.
     */
    public String getApplicationName(Activity activity) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = activity.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return (String) packageManager.getApplicationLabel(applicationInfo);
    }


    /**
     * Appends the channel type and the product code from AppConfig, separated by a slash, to a
     * fixed base address.
     */
    public String getCallbackURL() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://callback.sdk.quicksdk.net/callback/").append(AppConfig.getInstance().getChannelType())
                .append("/").append(AppConfig.getInstance().getProductCode());
        return sb.toString();
    }


    public String getGoodsDes() {
        StringBuilder sb = new StringBuilder();
        // The count is prefixed only when it is not 1. Count 1 with goods "Gem" gives "Gem"; count
        // 5 gives "5Gem".
        String itemCount = this.orderInfo.getCount() == 1 ? "" : this.orderInfo.getCount() + "";
        sb.append(itemCount).append(this.orderInfo.getGoodsName());
        return sb.toString();
    }


    public String getOrderId() {
        // If sdkOrderNo is null or "", the game's cpOrderID is returned; if sdkOrderNo is "A1",
        // "A1" is returned.
        return TextUtils.isEmpty(this.sdkOrderNo) ? this.orderInfo.getCpOrderID() : this.sdkOrderNo;
    }


    @Override
    public String getPayParams() {
        // With the constructor's empty defaults and an app label of Demo, this yields
        // pay_type=&game_name=Demo&channel_name=&couponId=&couponMoney=.
        String params =
                "pay_type=" + this.payType + "&game_name=" + getApplicationName() + "&channel_name=" + this.channelName + "&couponId=" + this.couponId + "&couponMoney=" + this.couponMoney;
        Log.d(this.logTag, params);
        return params;
    }


    public boolean isAtPay() {
        return this.atPay;
    }


    @Override
    public void pay(Activity activity, String sdkOrderID, String tradeType, OrderInfo orderInfo,
            GameRoleInfo gameRoleInfo) {
        Log.d(this.logTag, "pay");
        // Rejected before any state changes, so a missing order leaves the previous order and
        // atPay untouched.
        if (orderInfo == null) {
            Log.e(this.logTag, "pay orderInfo is null error, return");
            payFailed("没有订单信息");
            return;
        }
        // Stored before the try block, so payFailed(Throwable) and the later notifier calls can
        // read the order id.
        this.sdkOrderNo = sdkOrderID;
        this.orderInfo = orderInfo;

        try {
            // Must run before role_name is read below, because that value comes from the role info
            // stored here.
            CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);
            // Set before BSSDK.pay, so that an onResume after the payment screen returns sees the
            // payment as pending.
            this.atPay = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("goods_name", orderInfo.getGoodsName());
            // The quantity is always sent as 1 and the price as the order's full amount, whatever
            // the order's own count.
            params.put("goods_nums", "1");
            params.put("goods_price", String.valueOf(orderInfo.getAmount()));
            params.put("cp_order_no", this.getOrderId());
            params.put("role_name", CheckGameRoleInfo.getGameRoleName());
            params.put("cp_client_ip", "127.0.0.1");
            // The same order id goes into both cp_order_no and extra.
            params.put("extra", this.getOrderId());
            Log.d(this.logTag, "GOODSNUMS=" + params.get("goods_nums"));
            Log.d(this.logTag, "Amount=goods_price");
            BSSDK.getInstance().pay(activity, params);
        } catch (Exception e) {
            // Cleared so that a payment which failed to start is not later reported as a success
            // by onResume.
            this.atPay = false;
            ExCollector.reportError(e, ExNode.PAY);
            payFailed(e);
        }

    }


    public void payCanceled() {
        Log.d(this.logTag, "pay canceled");
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            // Reports with the game's order id, so orderInfo must already have been set by pay.
            QuickSDK.getInstance().getPayNotifier().onCancel(this.orderInfo.getCpOrderID());
        }
    }


    public void payFailed(String message) {
        Log.e(this.logTag, "pay failed: " + message);
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            // This overload accepts a missing order and sends an empty order id; a null message is
            // sent as an empty string.
            String cpOrderId = this.orderInfo == null ? "" : this.orderInfo.getCpOrderID();
            QuickSDK.getInstance().getPayNotifier().onFailed(cpOrderId, message == null ? "" : message, "");
        }
    }


    public void payFailed(Throwable ex) {
        Log.e(this.logTag, "pay failed");
        SdkAdapter.printThrowableInfo(ex);
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK.getInstance().getPayNotifier()
                    .onFailed(this.orderInfo.getCpOrderID(), ex.getMessage(), "");
        }
    }


    public void paySuccessed() {
        Log.d(this.logTag, "pay success");
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK.getInstance().getPayNotifier()
                    .onSuccess(this.sdkOrderNo, this.orderInfo.getCpOrderID(), this.orderInfo.getExtrasParams());
        }
    }


    public void setAtPay(boolean atPay) {
        this.atPay = atPay;
    }

}
