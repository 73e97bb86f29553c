/*
 * Receives a payment's outcome: a result of type T on success, or a code and text on failure;
 * HandlerRegistry sends code 3 when it cannot build a handler.
 */
package com.mirino.sdk.pay.core;

import android.app.Activity;

/**
 * Result of one payment; onStart and onFinish are optional.
 */
public abstract class PayResultCallback<T> {

    public void onStart(Activity activity) {
    }

    public abstract void onSuccess(Activity activity, T result);

    /**
     * @param code 1 cancelled, 2 pending, 3 failed
     */
    public abstract void onFailure(Activity activity, int code, String message);

    public void onFinish(Activity activity) {
    }
}
