// Stand-in for the host framework's SDK adapter interface (the host that loads the channel adapter).
package com.quicksdk.apiadapter;

import android.app.Activity;

public interface ISdkAdapter {
    void checkUpdate(Activity activity);

    void exit(Activity activity);

    String getChannelSdkVersion();

    String getSdkSubVersion();

    void init(Activity activity);

    boolean isShowExitDialog();
}
