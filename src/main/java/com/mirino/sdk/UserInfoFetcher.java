/*
 * Fetches user info from a fixed local endpoint with a 500 ms timeout off the main thread, then
 * hands the body, which is empty on any error, to UserInfoApplier on the UI thread.
 */
package com.mirino.sdk;

import android.app.Activity;

class UserInfoFetcher implements Runnable {

    final SdkController sdkController;
    final Activity activity;

    UserInfoFetcher(SdkController sdkController, Activity activity) {
        this.sdkController = sdkController;
        this.activity = activity;
    }

    @Override
    public void run() {
        String userInfo = sdkController.httpGet("http://10.0.2.2:2871/sdk_userinfo", 500);
        activity.runOnUiThread(new UserInfoApplier(this, userInfo));
    }
}
