/*
 * Bridges the host framework's activity lifecycle to the BSSDK channel SDK. onApplicationInit must
 * run first: it stores the application context used by getResId and builds the log tag that the
 * other adapters copy when they are first created. onCreate registers an event receiver whose
 * handlers send BSSDK results for init, login, logout, payment and exit to SdkAdapter, UserAdapter
 * and PayAdapter, and onDestroy unregisters it. onResume closes a pending payment by reporting
 * success when PayAdapter still marks one as in progress.
 */
package com.quicksdk.apiadapter.landie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.even.SDKEventReceiver;
import com.mirino.sdk.even.Subscribe;
import com.mirino.sdk.openbean.BaseResponse;
import com.mirino.sdk.openbean.CheckTokenEntity;
import com.mirino.sdk.openbean.PayBlueStacksEntity;
import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.utility.AppConfig;

public class ActivityAdapter implements IActivityAdapter {
    /**
     * Set by onApplicationInit and cleared by onDestroy; getResId dereferences it without a check,
     * so it may only be called between those two calls.
     */
    private static Context appContext;
    /**
     * Starts empty and becomes "channel." followed by the configured channel name in
     * onApplicationInit. The other adapters copy this value once, when they are first constructed,
     * so an adapter created before that call keeps the empty tag.
     */
    public static String logTag = "";

    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered.
     */
    SDKEventReceiver sdkEventReceiver;


    /**
     * The holder class is initialized only on the first getInstance call, so the singleton is
     * built lazily and only once, and the JVM's class initialization makes that thread safe.
     */
    private static class AdapterHolder {
        private static ActivityAdapter instance = new ActivityAdapter();
    }


    public static ActivityAdapter getInstance() {
        return AdapterHolder.instance;
    }


    /**
     * Looks up a resource id by name and type folder in the app's own package, for example "icon"
     * in "drawable". Resources.getIdentifier returns 0 when no such resource exists.
     */
    public static int getResId(String resName, String folderName) {
        return appContext.getResources().getIdentifier(resName, folderName, appContext.getPackageName());
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(logTag, "onActivityResult");
        // Forwarded so BSSDK receives the results of activities it started.
        BSSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onApplicationInit(Context context) {
        ActivityAdapter.appContext = context;
        ActivityAdapter.logTag = "channel." + AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
        Log.i(logTag, "onApplicationInit");
    }


    @Override
    public void onCreate(Activity activity) {
        Log.i(logTag, "onCreate");
        // Handlers are dispatched by the BlueStacks SDK according to their @Subscribe event ids
        this.sdkEventReceiver = new SDKEventReceiver(){

            // Reports init success to the QuickSDK init notifier through SdkAdapter.
            @Subscribe(event = {1})
            private void onInitSucceeded() {
                Log.e(ActivityAdapter.logTag, "初始化成功");
                SdkAdapter.getInstance().initSuccessed();
            }

            // Both payment failure handlers clear the in-progress flag before reporting, so the
            // next onResume does not also report success for the same order.
            @Subscribe(event = {8})
            private void onPayCreateFailed(String message) {
                Log.e(ActivityAdapter.logTag, "pay create failed");
                PayAdapter.getInstance().setAtPay(false);
                PayAdapter.getInstance().payFailed(message);
            }

            @Subscribe(event = {5})
            private void onLoginFailed(String message) {
                Log.e(ActivityAdapter.logTag, "登录失败");
                UserAdapter.getInstance().loginFailed(message);
            }

            // An exit cancel is reported to the exit notifier as a failure, with the SDK's tip as
            // the message.
            @Subscribe(event = {16})
            private void onExitCanceled(String tip) {
                Log.e(ActivityAdapter.logTag, "ON_EXIT_CANCELED");
                SdkAdapter.getInstance().exitFailed(tip);
            }

            @Subscribe(event = {13})
            private void onLogoutSucceeded() {
                UserAdapter.getInstance().logoutSuccessed();
            }

            @Subscribe(event = {15})
            private void onExitSucceeded() {
                SdkAdapter.getInstance().exitSuccessed();
            }

            // Only logs the order; no notifier is called for this event.
            @Subscribe(event = {10})
            private void onOrderInfo(String order) {
                Log.e(ActivityAdapter.logTag, "orderInfo ==> " + order);
            }

            @Subscribe(event = {11})
            private void onPayFailed(String message) {
                Log.e(ActivityAdapter.logTag, "orderInfo ==> CP支付失败");
                PayAdapter.getInstance().setAtPay(false);
                PayAdapter.getInstance().payFailed(message);
            }

            // Creating the order is not treated as a successful payment. Success is reported
            // later, by onResume, while atPay is still set.
            @Subscribe(event = {7})
            private void onPayCreated(BaseResponse<PayBlueStacksEntity> response) {
                if (response != null) {
                    String cpOrderId = response.getData().orderNo;
                    Log.e(ActivityAdapter.logTag, "CP订单已生成，获取支付结果请留意服务端回调" + cpOrderId);
                }
                Log.i(ActivityAdapter.logTag, "pay create succ");
            }

            // Passes the activity from the enclosing onCreate call, together with the result's
            // guid, name and token, to UserAdapter.
            @Subscribe(event = {4})
            private void onLoginSucceeded(BaseResponse<CheckTokenEntity> data) {
                Log.e(ActivityAdapter.logTag, "onLoginSucc");
                UserAdapter.getInstance().loginSuccessed(activity, data.result.bs_guid, data.result.bs_uname, data.result.bs_token);
            }
        };
        BSSDK.getInstance().registerSDKEventReceiver(this.sdkEventReceiver);
    }


    @Override
    public void onDestroy(Activity activity) {
        Log.i(logTag, "onDestroy");
        // After this, getResId cannot be used until onApplicationInit runs again.
        appContext = null;
        // Unregistered before the field is set to null, so BSSDK drops the same receiver instance.
        BSSDK.getInstance().unregisterSDKEventReceiver(this.sdkEventReceiver);
        this.sdkEventReceiver = null;
    }


    @Override
    public void onNewIntent(Intent intent) {
        Log.i(logTag, "onNewIntent");
    }


    @Override
    public void onPause(Activity activity) {
        Log.i(logTag, "onPause");
    }


    @Override
    public void onRestart(Activity activity) {
        Log.i(logTag, "onRestart");
    }


    @Override
    public void onResume(Activity activity) {
        Log.i(logTag, "onResume");

        // PayAdapter.pay sets atPay, and the failure handlers and pay's own catch block clear it.
        // If it is still set when the activity resumes, the payment flow is taken as completed and
        // success is reported. The flag is cleared first, so a later resume does not report the
        // same payment again.
        if (PayAdapter.getInstance().isAtPay()) {
            PayAdapter.getInstance().setAtPay(false);
            PayAdapter.getInstance().paySuccessed();
        }
    }


    @Override
    public void onStart(Activity activity) {
        Log.i(logTag, "onStart");
    }


    @Override
    public void onStop(Activity activity) {
        Log.i(logTag, "onStop");
    }
}
