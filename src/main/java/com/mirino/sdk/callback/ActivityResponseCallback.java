/*
 * Adds only a constructor that requires a context and passes it on to ResponseCallback.
 */
package com.mirino.sdk.callback;

import android.content.Context;

/**
 * 绑定到发起请求的 Activity 的回调
 */
public abstract class ActivityResponseCallback<T> extends ResponseCallback<T> {

    public ActivityResponseCallback(Context activity) {
        super(activity);
    }
}
