/*
 * Starts a payment by opening the order's mwebUrl in the SDK web view, then polls the backend for
 * the order's status. Results go to the PayResultCallback stored on the base class. pay checks
 * that the WeChat package is installed, parses the order JSON and schedules the poll on a Handler.
 * queryOrderStatus sets the paid flag that stops the poll. onPayResp is a second success route
 * that passes on the prepay id from a PayResp.
 */
package com.mirino.sdk.framwork.platforms.weixin;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.mirino.sdk.activity.BSSDKWebViewActivity;
import com.mirino.sdk.bean.PayOrderStatusEntity;
import com.mirino.sdk.callback.ResponseCallback;
import com.mirino.sdk.http.ApiClient;
import com.mirino.sdk.openbean.BaseResponse;
import com.mirino.sdk.pay.api.PayHandler;
import com.mirino.sdk.pay.core.PayOptions;
import com.mirino.sdk.pay.core.PayResultCallback;
import com.mirino.sdk.utils.LogUtils;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPay extends WxPayBase implements PayHandler {

    /**
     * Set by query responses and read by the poll runnable; it is reset to false at the start of
     * each pay call, after the web view is opened.
     */
    private boolean paid;

    WechatPay(Activity activity, PayOptions options) {
        super(activity, options);
    }

    @Override
    public void pay(String orderInfo, boolean sandbox, final String orderNo, String message, @NonNull final PayResultCallback<String> callback) {
        // Stored first, so onPayResp always reports to the callback of the latest pay call.
        this.callback = callback;

        try {
            // A missing package normally throws NameNotFoundException, which is handled below with
            // the same message as the null check.
            PackageInfo info = activity.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES);
            if (info == null) {
                callback.onFailure(activity, 3,
                        "支付失败，没有安装微信");
                return;
            }

            JSONObject object = new JSONObject(orderInfo);
            // getString throws JSONException when mwebUrl is absent, and that ends in the
            // format-error failure below.
            String url = object.getString("mwebUrl");

            BSSDKWebViewActivity.startWebView(activity, url, message, "正在跳转");
            paid = false;
            final Handler handler = new Handler();
            // Poll the order status once a second until it is paid or the retries run out; each
            // query (900 ms timeout) has answered before the next tick checks the flag
            handler.postDelayed(new Runnable() {
                // Each tick uses up one retry before it queries. Ticks at 1 s through 35 s send 35
                // queries. The tick at 36 s takes retries to -1 and reports the timeout, unless a
                // response has set paid first.
                int retries = 35;

                @Override
                public void run() {
                    // Once paid is true, the runnable neither queries nor reposts itself, which
                    // ends the loop.
                    if (!paid) {
                        if (--retries >= 0) {
                            queryOrderStatus(orderNo, callback);
                            handler.postDelayed(this, 1000);
                        } else {
                            callback.onFailure(activity, 3,
                                    "支付超时，没有查到支付结果");
                        }
                    }
                }
            }, 1000);
        } catch (JSONException e) {
            e.printStackTrace();

            callback.onFailure(activity, 3,
                    "支付失败，后端返回格式错误");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            callback.onFailure(activity, 3,
                    "支付失败，没有安装微信");
        }
    }

    @Override
    protected void onPayResp(PayResp payResp) {
        LogUtils.error(LOG_TAG, "prepayId = " + payResp.prepayId);
        callback.onSuccess(activity, payResp.prepayId);
    }


    private void queryOrderStatus(String orderNo, @NonNull final PayResultCallback<String> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("orderNo", orderNo);

        String url = "https://api.payments.example/v1/order/getOrderStatus?";
        ApiClient.getInstance().url(url).params(map).timeout(900).execute(new ResponseCallback<BaseResponse<PayOrderStatusEntity>>() {

            @Override
            public void onResponse(BaseResponse<PayOrderStatusEntity> response) {
                // Only statuses 2 and 5 end the poll. Any other status leaves paid false, so the
                // next tick queries again.
                int status = response.result.status;
                if (status == 2 || status == 5) {
                    callback.onSuccess(activity, response.getMessage());
                    paid = true;
                }
            }
        });

    }
}
