/*
 * Joins brand, model, manufacturer, release and SDK level as key=value lines separated by
 * newlines.
 */
package com.mirino.sdk.utils;

import android.os.Build;

/**
 * 设备信息，用于错误报告
 */
public class DeviceInfo {

    public static String getDeviceInfo() {
        return "brand=" + Build.BRAND
                + "\nmodel=" + Build.MODEL
                + "\nmanufacturer=" + Build.MANUFACTURER
                + "\nrelease=" + Build.VERSION.RELEASE
                + "\nsdk=" + Build.VERSION.SDK_INT;
    }
}
