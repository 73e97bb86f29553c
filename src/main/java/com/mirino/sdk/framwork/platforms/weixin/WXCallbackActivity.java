/*
 * Receives the result intent from the WeChat client and relays it to every callback keyed in
 * WxPayBase.callbacks. It always passes WxPayBase.REQUEST_CODE and RESULT_OK, then closes itself.
 */
package com.mirino.sdk.framwork.platforms.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mirino.sdk.pay.core.ResultCallback;
import com.mirino.sdk.utils.LogUtils;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sending the launch intent through onNewIntent makes a first launch and a redelivered
        // intent take the same path.
        onNewIntent(this.getIntent());
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setIntent(intent);

        LogUtils.error(WxPayBase.LOG_TAG, "==> " + (getIntent() == null ? "" : getIntent().getExtras()));

        // Forward the result to every registered callback
        for (ResultCallback callback : WxPayBase.callbacks.keySet()) {
            if (callback != null) {
                callback.onActivityResult(WxPayBase.REQUEST_CODE, RESULT_OK, intent);
            }
        }

        finish();
    }
}
