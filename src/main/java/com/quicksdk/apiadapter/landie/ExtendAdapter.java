/*
 * Extension adapter that supports no extra functions: every query is logged and answered as
 * unsupported.
 */
package com.quicksdk.apiadapter.landie;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.apiadapter.IExtendAdapter;

public class ExtendAdapter implements IExtendAdapter {
    /**
     * Copied from ActivityAdapter.logTag when the singleton is created, so it stays empty if that
     * happens before onApplicationInit.
     */
    private String logTag = ActivityAdapter.logTag;


    private static class AdapterHolder {
        private static ExtendAdapter instance = new ExtendAdapter();
    }


    public static ExtendAdapter getInstance() {
        return AdapterHolder.instance;
    }


    @Override
    public String callFunction(Activity context, int functionName) {
        Log.d(this.logTag, "callFunction");
        // Returns an empty string for any function id.
        return "";
    }

    @Override
    public boolean isFunctionSupported(int functionName) {
        Log.d(this.logTag, "isSupportedFunc");
        return false;
    }

}
