// Stand-in for the pay plugin's logger (com.ipaynow.plugin.log.PluginLog).
package com.ipaynow.plugin.log;

import android.util.Log;

public class PluginLog {
    private static final String TAG = "PayPlugin";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
