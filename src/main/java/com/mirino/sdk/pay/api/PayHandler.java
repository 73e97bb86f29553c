/*
 * Contract for one payment channel: pay starts a payment and reports through the given callback.
 * The inherited ResultCallback lets each channel receive activity results.
 */
package com.mirino.sdk.pay.api;

import com.mirino.sdk.pay.core.PayResultCallback;
import com.mirino.sdk.pay.core.ResultCallback;

public interface PayHandler extends ResultCallback {
    void pay(String orderInfo, boolean sandbox, String orderNo, String message, PayResultCallback<String> callback);
}
