/*
 * Provides static helpers for a call throttle, a permission check and a device identifier.
 * isRapidCall compares the wall clock with a timestamp held in a static field that every caller
 * shares. getDeviceId asks hasPermission which path to take. With the phone-state permission it
 * tries the telephony id, then ANDROID_ID, then a random 16-character string from
 * generateRandomId; without it, it uses ANDROID_ID. Readable ids are hashed with Md5Utils and
 * upper-cased before they are returned.
 */
package com.mirino.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Calendar;

public class AppUtils {

    /**
     * Starts at 0, so the first call in the process is never rapid, because the current time minus
     * 0 exceeds 3000.
     */
    private static long lastCallMillis;

    private static final int minIntervalMillis = 3000;

    /**
     * 判断是否为快速的重复调用
     *
     * @return true为快速重复调用
     */
    public static boolean isRapidCall() {
        // Wall-clock time, so moving the system clock backwards makes the difference negative, and
        // calls stay rapid until the clock passes the stored value again.
        long current = Calendar.getInstance().getTimeInMillis();
        boolean isRapid = false;

        // Only accepted calls move lastCallMillis, so the window runs from the last accepted call.
        // Example: accepted at 10000; calls at 11000, 12000 and 13000 are rapid, since a
        // difference of exactly 3000 is not greater; a call at 14000 is accepted.
        if (current - lastCallMillis > minIntervalMillis) {
            isRapid = false;
            lastCallMillis = current;
        } else {
            isRapid = true;
        }

        return isRapid;

    }

    /**
     * 用作判断相应权限
     *
     * @param permission 如：android.permission.READ_PHONE_STATE  注意Manifest中权限设置;
     */
    public static boolean hasPermission(Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();
        if (PackageManager.PERMISSION_GRANTED == packageManager.checkPermission(permission, context.getPackageName())) {
            return true;
        } else {
            /* 注意Manifest中权限设置 */
            return false;
        }
    }


    /**
     * 获取设备的唯一标识符
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {

        String result = null;
        // The branch is chosen once from the granted state of READ_PHONE_STATE, checked through
        // hasPermission against this package.
        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            final String TAG = "AppUtils";

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = null;
            try {
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
                // Android 10 and later refuse the identifier even with the permission
                LogUtils.error(TAG, "deviceId refused");
            }
            // 如果为null或者0,返回系统唯一 id
            if (TextUtils.isEmpty(deviceId) || TextUtils.equals("0", deviceId)) {
                // Reached when the telephony id was refused, empty or "0", so both the permitted
                // and unpermitted paths can end up using ANDROID_ID.
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            if (!TextUtils.isEmpty(deviceId)) {

                LogUtils.error(TAG, "deviceId:" + deviceId);

                // Only a non-empty id is hashed, so the random id below is never passed through
                // Md5Utils.
                deviceId = Md5Utils.getStringMd5(deviceId);

                //转为大写
                deviceId = deviceId.toUpperCase();

                result = deviceId;
            } else {

                LogUtils.error(TAG, "deviceId is null");

                // A new random value is made on every call that reaches this branch, so this id is
                // not stable from one call to the next.
                deviceId = generateRandomId(16);
                result = deviceId;
            }
        } else {

            LogUtils.error("lost permissioin", "lost==>" + Manifest.permission.READ_PHONE_STATE);
            // 无权限时，用android_id来标识设备
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Unlike the permitted branch, this path has no empty check and no random fallback;
            // ANDROID_ID goes straight to Md5Utils.
            androidId = Md5Utils.getStringMd5(androidId);
            //转为大写
            androidId = androidId.toUpperCase();
            result = androidId;
        }

        return result;
    }

    /**
     * 生成一个随机的标识符
     *
     * @param idLength
     * @return
     */
    private static String generateRandomId(int idLength) {

        // 只含字母和数字
        String characters = "0123456789abcdefghijklmnopqrstuvwxyz";
        // Each of the idLength positions gets a character drawn by SecureRandom.nextInt(36) from
        // the 36 digits and lowercase letters. Upper-casing at the end turns a result such as
        // "a3k9…" into "A3K9…". idLength 0 gives "", and a negative length makes the StringBuilder
        // constructor throw.
        StringBuilder idBuilder = new StringBuilder(idLength);
        // 随机种子
        SecureRandom random = new SecureRandom();

        for (int i = 0; i < idLength; ++i) {
            // 获取字符串中一个随机位置
            int location = random.nextInt(characters.length());
            // 根据随机位置选择一个字符
            char charTemp = characters.charAt(location);
            idBuilder.append(charTemp);
        }

        return idBuilder.toString().toUpperCase();
    }

}
