/*
 * Base for WeChat pay handlers. Constructing one registers it in a shared weak map, and
 * onActivityResult rebuilds a PayResp from the result extras and hands it to the subclass.
 */
package com.mirino.sdk.framwork.platforms.weixin;

import android.app.Activity;
import android.content.Intent;

import com.mirino.sdk.pay.core.PayOptions;
import com.mirino.sdk.pay.core.PayResultCallback;
import com.mirino.sdk.pay.core.ResultCallback;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * WeChat pay handlers register here; WXCallbackActivity hands each of them the callback intent.
 */
public abstract class WxPayBase implements ResultCallback {
    public static final String LOG_TAG = "WxPay";
    public static final int REQUEST_CODE = 0x5750;
    /**
     * Weak keys let a handler be collected once nothing else holds it, which also drops it from
     * the map without explicit removal.
     */
    static final Map<ResultCallback, Boolean> callbacks = new WeakHashMap<>();

    protected Activity activity;
    protected PayResultCallback<String> callback;

    WxPayBase(Activity activity, PayOptions options) {
        this.activity = activity;
        callbacks.put(this, Boolean.TRUE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only results with this request code, non-null extras and a set callback;
        // anything else returns silently.
        if (requestCode != REQUEST_CODE || data == null || data.getExtras() == null || callback == null) {
            return;
        }
        PayResp payResp = new PayResp();
        payResp.fromBundle(data.getExtras());
        onPayResp(payResp);
    }

    protected abstract void onPayResp(PayResp payResp);
}
