// Stand-in for the host framework's extend adapter interface (the host that loads the channel adapter).
package com.quicksdk.apiadapter;

import android.app.Activity;

public interface IExtendAdapter {
    String callFunction(Activity context, int functionName);

    boolean isFunctionSupported(int functionName);
}
