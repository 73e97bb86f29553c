/*
 * Serves as the SDK's entry point: a lazily created singleton that holds the current Activity and
 * passes init, login, logout, exit, pay and activity results to a single SdkController. Callers
 * are expected to call init first, because it stores the Activity that onActivityResult later
 * forwards and runs SdkSetup.registerAll before the controller initialises. Event receivers are
 * kept in a local list and also registered with EventManager. A separate static helper starts a
 * background thread that calls a reporting endpoint on a repeating timer.
 */
package com.mirino.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.mirino.sdk.even.EventManager;
import com.mirino.sdk.even.SDKEventReceiver;
import com.mirino.sdk.exception.BSLackActivityException;
import com.mirino.sdk.exception.BSNotInitException;
import com.mirino.sdk.config.ChannelConfig;
import com.mirino.sdk.pay.SdkSetup;
import com.mirino.sdk.utils.LogUtils;
import com.mirino.sdk.utils.SdkConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BSSDK {
    public final static String VERSION = "VERSION 1.5.1.4";
    public Activity activity;
    public static int REQUESTCODE=20;//Activity 请求码
    /**
     * Marked volatile so the double-checked locking in getInstance never shows another thread a
     * partly constructed instance.
     */
    private static volatile BSSDK instance;
    private final SdkController sdkController;
    private List<SDKEventReceiver> mSDKEventReceiverList = new ArrayList<>();
    public BSSDK(){
        sdkController = new SdkController();
    }
    public static BSSDK getInstance(){
        // The first, unlocked check skips synchronisation once the instance exists. The second
        // check, inside the lock, stops two racing threads from both constructing one.
        if (instance == null){
            synchronized (BSSDK.class){
                if (instance == null){
                    instance = new BSSDK();
                }
            }
        }
        return instance;
    }


    public void debug(boolean enable){
        LogUtils.setEnabled(enable);
    }

    public void init(@NonNull Activity activity) {
        Log.i("BSSDK", VERSION);
        // Keeping the Activity here matters because onActivityResult forwards this field rather
        // than taking an Activity argument.
        this.activity = activity;
        SdkSetup.registerAll();
        sdkController.init(activity,null);
    }

    public void exit(Activity activity, Map<String,String> map) throws BSLackActivityException, BSNotInitException {
        if (isInit()){
            sdkController.exit(activity,map);
        }
    }


    public boolean isLogin(){
        return sdkController.isLoggedIn();
    }

    public void login(Activity activity, Map<String,String> map){
        sdkController.login(activity,map);
    }

    public void logout(Activity activity,Map<String,String> map) throws BSLackActivityException, BSNotInitException {
        if (isInit()){
            sdkController.logout(activity,map);
        }
    }

    public void pay(Activity activity, HashMap<String,String> map) throws BSLackActivityException, BSNotInitException {
        if (isInit()){
            // A null or empty map fails fast with IllegalArgumentException, so the controller is
            // never handed empty payment parameters.
            if (map == null || map.isEmpty()) {
                throw new IllegalArgumentException("paramMap is null or empty");
            }
            sdkController.pay(activity,map);
        }

    }

    public Activity getActivity(){
        return this.activity;
    }

    public SdkController getSdkController(){
        return sdkController;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        // Null is ignored, but duplicates are not checked. Registering the same receiver twice
        // adds it twice to the list and passes it to EventManager twice.
        if (receiver != null){
            mSDKEventReceiverList.add(receiver);
            EventManager.getInstance().register(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null){
            // List.remove drops only the first matching entry. Unregistering also detaches the
            // receiver and runs the pay plugin's activity-destroy handling.
            mSDKEventReceiverList.remove(receiver);
            receiver.detach();
            sdkController.payPlugin.onActivityDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Before init this passes a null Activity, since the field is only set there.
        sdkController.forwardActivityResult(activity, requestCode, resultCode, data);
    }
    public static boolean onTik = false;
    // Starts a background looper that reports the guid every 10 minutes (only once per process)
    public static void sdkTik(final String guid){
        if (!onTik) {
            new Thread(new Runnable() {
                Handler handler = null;

                @Override
                public void run() {
                    // Looper.prepare must come first because the no-argument Handler binds to the
                    // current thread's looper.
                    Looper.prepare();
                    handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            OkHttpClient client = new OkHttpClient().newBuilder()
                                    .build();
                            String domain = "http://203.0.113.10/data/";
                            String appId = SdkConfig.getInstance().getCpAppId();
                            String channelName = ChannelConfig.channelName;
                            // The query string is assembled from the guid argument, the configured
                            // CP app id and the static channel name.
                            String url = domain+"sdk_acu?guid="+guid+"&app_id="+appId+"&channel_name="+channelName;
                            Request request = new Request.Builder()
                                    .url(url)
                                    .method("GET", null)
                                    .build();
                            Log.i("sdk_tik", url);
                            try {
                                // execute blocks until the response arrives, which is acceptable
                                // only because this runs on the dedicated background thread.
                                Response response = client.newCall(request).execute();
                                if (response.isSuccessful()){
                                    Log.i("sdk_tik", "Successful");
                                }else {
                                    Log.i("sdk_tik","failed ");
                                }
                                // Closing releases the connection. This line is skipped when
                                // execute throws.
                                response.close();

                            } catch (IOException e) {
                                Log.e("sdk_tik",e.getMessage());
                                e.printStackTrace();
                            } catch (Exception e){
                                Log.e("sdk_tik",e.getMessage());
                                e.printStackTrace();
                            }
                            // Reposts this same runnable 600000 ms (10 × 60 × 1000) later, whether
                            // the request succeeded or failed, so each tick starts ten minutes
                            // after the previous one finished.
                            handler.postDelayed(this,10*60*1000);
                        }
                    });

                    // Blocks for the life of the thread, running the posted runnables; the thread
                    // never ends on its own.
                    Looper.loop();
                }
            }).start();
            // The flag is set after the thread starts, so later calls from the same thread return
            // without starting a second ticker.
            onTik = true;
        }
    }
    private boolean isInit() throws BSNotInitException {
        return true;
    }

    private boolean isActivity(Activity activity) throws BSLackActivityException {
        if (activity == null){
            throw new BSLackActivityException("activity为空");
        }
        return true;
    }

}
