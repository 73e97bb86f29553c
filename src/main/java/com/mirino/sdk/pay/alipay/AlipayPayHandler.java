/*
 * Runs an Alipay payment through an AsyncTask. onStart fires on the UI thread and PayTask.payV2
 * blocks on a background thread. The AlipayResult that comes back is turned into exactly one
 * success or failure call, followed by onFinish. Only orderInfo is handed to Alipay.
 */
package com.mirino.sdk.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.mirino.sdk.pay.api.PayHandler;
import com.mirino.sdk.pay.core.PayOptions;
import com.mirino.sdk.pay.core.PayResultCallback;
import com.mirino.sdk.utils.LogUtils;

import java.util.Map;

public class AlipayPayHandler implements PayHandler {
    public static final String LOG_TAG = "a";
    private Activity activity;

    AlipayPayHandler(Activity activity, PayOptions options) {
        this.activity = activity;
    }

    @Override
    public void pay(final String orderInfo, final boolean sandbox, String orderNo, final String message, final PayResultCallback<String> callback) {

        new AsyncTask<String, Void, AlipayResult>() {

            @Override
            protected void onPreExecute() {
                callback.onStart(activity);
            }

            @Override
            protected AlipayResult doInBackground(String... datas) {
                AlipayResult result = null;
                // Any exception from PayTask or from building the result leaves result null, which
                // onPostExecute reports as failure code 3.
                try {
                    PayTask task = new PayTask(activity);
                    Map<String,String> res = task.payV2(orderInfo, true);
                    result = new AlipayResult(res);
                } catch (Exception e) {
                    Log.e("TAG", "e->" + e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(AlipayResult result) {
                if (result == null) {
                    callback.onFailure(activity, 3, "结果返回失败");
                    callback.onFinish(activity);
                    return;
                }

                // A resultStatus s and memo m give the message "[s]m", which every failure branch
                // below passes on.
                String msg = "[" + result.resultStatus + "]" + result.memo;
                // The checks run in order: success, then cancelled, then pending. So code 1 means
                // cancelled, 2 means pending and 3 means any other outcome.
                if (result.isSuccess()) {
                    callback.onSuccess(activity, result.result);
                } else if (result.isCancelled()) {
                    callback.onFailure(activity, 1, msg);
                } else if (result.isPending()) {
                    callback.onFailure(activity, 2, msg);
                } else {
                    callback.onFailure(activity, 3, msg);
                }
                // onFinish runs after every non-null result, just as it does before the early
                // return for a null result.
                callback.onFinish(activity);
            }
        }.execute(orderInfo);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the result code; this handler's outcome is reported through the AsyncTask, not
        // through activity results.
        LogUtils.info("" + resultCode);
    }
}
