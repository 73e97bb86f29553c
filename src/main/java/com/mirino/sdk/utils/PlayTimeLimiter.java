/*
 * Checks the current user's age from UserInfoStore and limits play time. An age of 0 opens
 * AlertDialogActivity. Ages up to 18 start a Timer that queries a remote health report immediately
 * and then every 30 minutes; older users are not checked. When the report's result.continue is
 * false, a dialog that can't be cancelled is shown on the UI thread, and confirming it posts event
 * 15 and kills the process. The firstCheck flag sends only the very first request of the process
 * to the endpoint without accumulated play time.
 */
package com.mirino.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.activity.AlertDialogActivity;
import com.mirino.sdk.even.EventManager;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayTimeLimiter {

    /**
     * Static, so once any request has run, every later request uses the accumulated endpoint, even
     * from new timers started by later checkPlayTime calls.
     */
    private static boolean firstCheck = true;

    public static void checkPlayTime() {
        final Activity activity = BSSDK.getInstance().getActivity();

        // Only 0 counts as unknown; a negative age is at most 18 and so falls into the polling
        // branch.
        if (UserInfoStore.getAge() == 0) {
            Intent intent = new Intent(activity, AlertDialogActivity.class);
            activity.startActivity(intent);
        } else if (UserInfoStore.getAge() <= 18) {
            // Each call creates its own Timer thread. The period of 1800000 ms is 30 minutes, and
            // the first run starts with no delay.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    OkHttpClient client = new OkHttpClient();
                    Request request;
                    // A non-empty ID card value is used in preference to age. Both values and the
                    // guid are put into the query string without URL encoding.
                    if (!TextUtils.isEmpty(UserInfoStore.getIdCard())) {
                        request = new Request.Builder()
                                .url((firstCheck ? "https://health.example/owl/healthy_report_without_cumulate_play_time?shenfenzheng=" : "https://health.example/owl/healthy_report?shenfenzheng=") + UserInfoStore.getIdCard() + "&user_id=" + UserInfoStore.getGuid())
                                .get()
                                .addHeader("cache-control", "no-cache")
                                .build();
                    } else {
                        request = new Request.Builder()
                                .url((firstCheck ? "https://health.example/owl/healthy_report_without_cumulate_play_time?age=" : "https://health.example/owl/healthy_report?age=") + UserInfoStore.getAge() + "&user_id=" + UserInfoStore.getGuid())
                                .get()
                                .addHeader("cache-control", "no-cache")
                                .build();
                    }
                    try {
                        // Cleared before the request runs, so even a failed first request is
                        // followed by the accumulated endpoint next time.
                        firstCheck = false;
                        // execute blocks, which is acceptable here because it runs on the Timer's
                        // thread rather than the UI thread.
                        Response response = client.newCall(request).execute();
                        ResponseBody responseBody = response.body();
                        if (responseBody == null) {
                            return;
                        }
                        String result = responseBody.string();
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                // Expects a body like {"result":{"continue":false}}. A missing key
                                // or other shape throws JSONException, which is logged, and the
                                // next period tries again.
                                JSONObject object = new JSONObject(result).getJSONObject("result");
                                boolean keepPlaying = object.getBoolean("continue");
                                if (!keepPlaying) {
                                    Log.i("healthy_report", "continue false");
                                    // The dialog must be built on the UI thread, and it uses the
                                    // activity captured when checkPlayTime was called.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("游戏时长限制").setMessage("已经超过国家规定的未成年人游戏时长限制，点击确定关闭游戏。").setCancelable(false).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // The exit event is posted before the process is
                                                    // killed, so listeners get one synchronous chance to
                                                    // react.
                                                    EventManager.getInstance().post(15, "正在退出");
                                                    android.os.Process.killProcess(android.os.Process.myPid());
                                                }
                                            }).create().show();
                                        }
                                    });
                                } else {
                                    Log.i("healthy_report", "continue true");
                                }
                            } catch (JSONException e) {
                                Log.e("healthy_report", "JSONException");
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        // Network failures are logged and retried at the next period. Any
                        // exception other than JSONException or IOException ends the Timer's
                        // thread and stops all further polling.
                        Log.e("healthy_report", "IOException");
                        e.printStackTrace();
                    }

                }
            }, 0, 1800000);
        }
    }
}
