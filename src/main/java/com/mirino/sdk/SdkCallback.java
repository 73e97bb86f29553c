/*
 * Lists the SDK entry points, each taking an activity and a string parameter map: init, login,
 * logout, pay, exit, and the resume and pause hooks. Only pay takes a HashMap rather than a Map.
 */
package com.mirino.sdk;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 各入口，由 SdkController 实现
 */
public interface SdkCallback {

    void init(Activity activity, Map<String, String> sdkParam);

    void login(Activity activity, Map<String, String> sdkParam);

    void logout(Activity activity, Map<String, String> sdkParam);

    void onResume(Activity activity, Map<String, String> sdkParam);

    void pay(Activity activity, HashMap<String, String> sdkParam);

    void onPause(Activity activity, Map<String, String> sdkParam);

    void exit(Activity activity, Map<String, String> sdkParam);
}
