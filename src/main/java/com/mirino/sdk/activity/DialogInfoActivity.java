/*
 * Shows a modal dialog-style activity whose layout resource name comes from the layout extra, and
 * starts a recurring health-report query for the stored user. A Timer runs the query at once and
 * then every 30 minutes on its own thread. Each query sends the stored ID card number and user id
 * in a blocking OkHttp GET. The first query in the process uses the without_cumulate_play_time
 * report path, and later ones use the plain report path, switched by the static isFirstCheck flag.
 * When the JSON reply has result.continue set to false, a non-cancellable alert appears on the
 * SDK's activity, and its button posts event 15 and kills the process.
 */
package com.mirino.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.even.EventManager;
import com.mirino.sdk.utils.AppUtils;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.utils.UserInfoStore;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogInfoActivity extends Activity {
    /**
     * Static, so it spans every instance in the process, and only the very first query uses the
     * first URL.
     */
    private static boolean isFirstCheck=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names the layout resource, which must contain the bssdk_info_button_ok view used below.
        String resId=getIntent().getStringExtra("layout");
        View view=LayoutInflater.from(DialogInfoActivity.this).inflate(ResourceUtils.getLayoutId(this,resId),null);
        setContentView(view);
        setFinishOnTouchOutside(false);

        // Captured once here. The alert is attached to this activity, not to DialogInfoActivity.
        final Activity activity=BSSDK.getInstance().getActivity();
        Timer timer = new Timer();
        // Delay 0 and period 30 × 60 × 1000 = 1 800 000 ms, so the first query runs immediately
        // and the next one half an hour later. The task runs on the Timer's background thread,
        // which is what allows the blocking execute call.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                String url;
                if(isFirstCheck){
                    url="https://health.sdk.example/owl/healthy_report_without_cumulate_play_time?shenfenzheng="+ UserInfoStore.getIdCard()+"&user_id="+UserInfoStore.getGuid();
                }else
                {
                    url="https://health.sdk.example/owl/healthy_report?shenfenzheng="+ UserInfoStore.getIdCard()+"&user_id="+UserInfoStore.getGuid();
                }
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .addHeader("cache-control", "no-cache")
                        .build();
                Response response = null;
                try {
                    // Cleared before the request, so even a failed first attempt moves later runs
                    // to the second URL.
                    isFirstCheck=false;
                    response = client.newCall(request).execute();
                    ResponseBody body=response.body();
                    try{
                        if (body!=null){
                            // Reads the whole body as one string. An empty body leads to no
                            // action.
                            String resultParams=body.string();
                            if(!TextUtils.isEmpty(resultParams)){
                                JSONObject contentObject = new JSONObject(resultParams);
                                // A missing result object or continue field throws JSONException,
                                // which is logged, and no dialog is shown.
                                JSONObject result = contentObject.getJSONObject("result");
                                boolean keepPlaying = result.getBoolean("continue");
                                if (!keepPlaying){
                                    Log.i("healthy_report", "continue false");
                                    // The dialog has to be built on the UI thread, so it is posted
                                    // there from the timer thread.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Not cancellable, so the button is the only way to
                                            // dismiss it.
                                            new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("游戏时长限制")
                                                    .setMessage("已经超过国家规定的未成年人游戏时长限制，点击确定关闭游戏。")
                                                    .setCancelable(false)
                                                    .setNegativeButton("确定",new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // The event is posted before the kill call.
                                                            EventManager.getInstance().post(15,"正在退出");
                                                            android.os.Process.killProcess(android.os.Process.myPid());
                                                        }
                                                    }).create().show();
                                        }
                                    });

                                } else{
                                    Log.i("healthy_report", "continue true");
                                }
                            }
                        }
                    }catch (JSONException e) {
                        Log.e("healthy_report", "JSONException");
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    Log.e("healthy_report", "IOException");
                    e.printStackTrace();
                }

            }
        }, 0, 30 * 60 * 1000);

        view.findViewById(ResourceUtils.getViewId(getApplicationContext(),"bssdk_info_button_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that AppUtils.isRapidCall reports as too close together.
                if(AppUtils.isRapidCall()){
                    return;
                }
                // Closes through onBackPressed, which finishes the activity because this class
                // does not override it.
                onBackPressed();
            }
        });

    }

}
