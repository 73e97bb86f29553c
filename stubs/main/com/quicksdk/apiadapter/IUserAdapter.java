// Stand-in for the host framework's user adapter interface (the host that loads the channel adapter).
package com.quicksdk.apiadapter;

import android.app.Activity;

public interface IUserAdapter {
    void login(Activity activity);

    void logout(Activity activity);
}
