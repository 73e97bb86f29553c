// Stand-in for the host framework's error collector (the host that loads the channel adapter).
package com.quicksdk.ex;

import android.util.Log;

public class ExCollector {
    public static void reportError(Throwable ex, ExNode node) {
        Log.e("ExCollector", "error at " + node, ex);
    }
}
