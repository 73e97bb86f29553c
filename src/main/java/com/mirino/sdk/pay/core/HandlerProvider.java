/*
 * Supplies handlers for types chosen at run time; HandlerRegistry calls isSupported before it
 * calls getHandler.
 */
package com.mirino.sdk.pay.core;

import android.app.Activity;

/**
 * Builds handlers for pay types that are not registered by class.
 */
public interface HandlerProvider<T> {
    boolean isSupported(String type);

    T getHandler(Activity activity, String type);
}
