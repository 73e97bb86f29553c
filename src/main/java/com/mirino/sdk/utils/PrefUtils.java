/*
 * Reads and writes typed values in one private preferences file. The file is opened on every call
 * through the application of the activity BSSDK holds, so BSSDK must have an activity before any
 * call. A missing key reads as an empty string, 0 or false.
 */
package com.mirino.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirino.sdk.BSSDK;

/**
 * SDK 的 SharedPreferences 存取，使用 BSSDK 持有的游戏 Activity 所在应用
 */
public class PrefUtils {

    private static final String PREF_NAME = "bssdk_prefs";

    private static SharedPreferences prefs() {
        return BSSDK.getInstance().getActivity().getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but a read right after already sees the value.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static Boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static Boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    /**
     * The Boolean is unboxed for putBoolean, so a null value throws.
     */
    public static void putBoolean(String key, Boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
