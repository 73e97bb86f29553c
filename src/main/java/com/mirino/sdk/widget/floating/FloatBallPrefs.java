/*
 * Reads an int from the private shared-preferences file PREFS_NAME, returning defValue when the
 * key is absent.
 */
package com.mirino.sdk.widget.floating;

import android.content.Context;

/**
 * Stored place of the floating ball.
 */
public class FloatBallPrefs {

    private static final String PREFS_NAME = "bssdk_floatball";

    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }
}
