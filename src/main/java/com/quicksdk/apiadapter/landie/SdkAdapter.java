/*
 * Starts and ends the BSSDK session and forwards the outcome to QuickSDK's init and exit
 * notifiers. init and exit call BSSDK directly. An exception thrown there is reported to
 * ExCollector and then to the notifier. Results that come back later arrive through the event
 * handlers registered by ActivityAdapter, which call initSuccessed, exitSuccessed or exitFailed.
 * Each notifier call is skipped when no notifier is set.
 */
package com.quicksdk.apiadapter.landie;

import android.app.Activity;
import android.util.Log;

import com.mirino.sdk.BSSDK;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkAdapter implements ISdkAdapter {
    /**
     * Static copy taken when this class is first initialized, so it keeps an empty tag if that
     * happens before ActivityAdapter.onApplicationInit.
     */
    private static String logTag = ActivityAdapter.logTag;
    /**
     * Never changed in this class, so isShowExitDialog always returns true.
     */
    private boolean showExitDialog = true;


    private static class AdapterHolder {
        private static SdkAdapter instance = new SdkAdapter();
    }


    public static SdkAdapter getInstance() {
        return AdapterHolder.instance;
    }


    /**
     * Writes the full stack trace into a string, so it appears as one log entry between the begin
     * and end markers.
     */
    public static void printThrowableInfo(Throwable ex) {
        Log.e(logTag, "====printThrowableInfo begin====");
        StringWriter stringWriter = new StringWriter();
        ex.printStackTrace(new PrintWriter(stringWriter));
        Log.e(logTag, stringWriter.toString());
        Log.e(logTag, "====printThrowableInfo end====");
    }


    @Override
    public void checkUpdate(Activity activity) {
    }


    @Override
    public void exit(Activity activity) {
        Log.d(logTag, "exit");
        try {
            // No callback is passed here; the result comes back as an exit event handled in
            // ActivityAdapter.
            BSSDK.getInstance().exit(activity, null);
        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.EXIT);
            exitFailed(e);
        }
    }


    public void exitFailed(String message) {
        Log.e(logTag, "exit failed :" + message);
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            // A null message is sent as an empty string.
            QuickSDK.getInstance().getExitNotifier().onFailed(message == null ? "" : message, "");
        }
    }


    public void exitFailed(Throwable ex) {
        Log.e(logTag, "exit failed");
        printThrowableInfo(ex);
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onFailed(ex.getMessage(), "");
        }
    }


    public void exitSuccessed() {
        Log.d(logTag, "exit successed");
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onSuccess();
        }
    }


    @Override
    public String getChannelSdkVersion() {
        return "1.5.1.4";
    }


    @Override
    public String getSdkSubVersion() {
        return "25";
    }


    @Override
    public void init(Activity activity) {
        Log.d(logTag, "init");
        try {
            BSSDK.getInstance().init(activity);
            // Success is reported as soon as BSSDK.init returns without throwing; the init-success
            // event handled in ActivityAdapter also calls initSuccessed.
            initSuccessed();
        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.INIT);
            initFailed(e);
        }
    }


    public void initFailed(String message) {
        Log.e(logTag, "init failed:" + message);
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            // A null message is sent as an empty string; the second argument is always empty.
            QuickSDK.getInstance().getInitNotifier().onFailed(message == null ? "" : message, "");
        }
    }


    public void initFailed(Throwable ex) {
        Log.e(logTag, "init failed");
        printThrowableInfo(ex);
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK.getInstance().getInitNotifier().onFailed(ex.getMessage(), "");
        }
    }


    public void initSuccessed() {
        Log.d(logTag, "init successed");
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK.getInstance().getInitNotifier().onSuccess();
        }
    }


    @Override
    public boolean isShowExitDialog() {
        return this.showExitDialog;
    }

}
