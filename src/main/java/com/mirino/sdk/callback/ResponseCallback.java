/*
 * Base for request callbacks with no-op defaults, so subclasses override only the hooks they need.
 */
package com.mirino.sdk.callback;

import android.content.Context;

/**
 * 网络请求回调。ApiClient 在主线程调用 onResponse 与 onFailure；
 * 默认的 onResponse 转到 onSuccess，默认的 onFailure 转到 onError。
 *
 * @param <T> 响应体解析成的类型，取自子类的泛型参数
 */
public abstract class ResponseCallback<T> {

    private Context context;

    public ResponseCallback() {
    }

    public ResponseCallback(Context context) {
        this.context = context;
    }

    /**
     * A subclass that overrides onResponse or onFailure without calling super bypasses onSuccess
     * or onError.
     */
    public void onResponse(T response) {
        onSuccess(response);
    }

    public void onSuccess(T response) {
    }

    public void onFailure(Exception e) {
        onError(e);
    }

    public void onError(Exception e) {
    }
}
