/*
 * Singleton that answers the host framework's user calls by delegating login and logout to BSSDK.
 * An exception from either call is reported to ExCollector and turned into a failure on the
 * matching notifier, so it never leaves the adapter. loginSuccessed, loginFailed and
 * logoutSuccessed turn results into notifier calls. Every notifier call is skipped when no
 * notifier is registered.
 */
package com.quicksdk.apiadapter.landie;

import android.app.Activity;
import android.util.Log;

import com.mirino.sdk.BSSDK;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;

public class UserAdapter implements IUserAdapter {
    /**
     * Shares its log tag with ActivityAdapter.
     */
    private String logTag = ActivityAdapter.logTag;
    private Activity mActivity;


    /**
     * Holder idiom: the JVM creates the instance once, thread-safely, when getInstance first
     * touches the holder class.
     */
    private static class AdapterHolder {
        private static UserAdapter instance = new UserAdapter();
    }


    public static UserAdapter getInstance() {
        return AdapterHolder.instance;
    }


    /**
     * Activity from the most recent login call; null until login has run.
     */
    public Activity getActivity() {
        return this.mActivity;
    }


    @Override
    public void login(Activity activity) {
        Log.d(this.logTag, "login");
        // Stored before the SDK call, so getActivity returns it even when that call then fails.
        this.mActivity = activity;
        try {
            BSSDK.getInstance().login(activity, null);
        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.LOGIN);
            loginFailed(e.getMessage());
        }
    }


    @Override
    public void logout(Activity activity) {
        Log.d(this.logTag, "logout");
        try {
            BSSDK.getInstance().logout(activity, null);
        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.LOGOUT);
            if (QuickSDK.getInstance().getLogoutNotifier() != null) {
                QuickSDK.getInstance().getLogoutNotifier().onFailed(e.getMessage(), "");
            }
        }
    }


    public void loginFailed(String message) {
        Log.e(this.logTag, "login failed: " + message);
        if (QuickSDK.getInstance().getLoginNotifier() != null) {
            // A null message becomes an empty string; the second argument is always empty.
            QuickSDK.getInstance().getLoginNotifier().onFailed(message == null ? "" : message, "");
        }
    }


    /**
     * The activity argument is not used; only uid, userName and token go into the UserInfo.
     */
    public void loginSuccessed(Activity activity, String uid, String userName, String token) {
        Log.d(this.logTag, "login successed");
        UserInfo userInfo = new UserInfo();
        userInfo.setUID(uid);
        userInfo.setUserName(userName);
        userInfo.setToken(token);
        if (QuickSDK.getInstance().getLoginNotifier() != null) {
            QuickSDK.getInstance().getLoginNotifier().onSuccess(userInfo);
        }
    }


    public void logoutSuccessed() {
        Log.d(this.logTag, "logout successed");
        if (QuickSDK.getInstance().getLogoutNotifier() != null) {
            QuickSDK.getInstance().getLogoutNotifier().onSuccess();
        }
    }

}
