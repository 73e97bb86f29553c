/*
 * Shows a blocking notice with two choices. One opens IDBindActivity and closes this screen. The
 * other posts event 15 to every receiver and then kills the app process.
 */
package com.mirino.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mirino.sdk.even.EventManager;
import com.mirino.sdk.utils.ResourceUtils;

/**
 * Notice for a player whose age is unknown: real-name check (IDBindActivity) or exit. Back and
 * outside touches are ignored.
 */
public class AlertDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "bssdk_activity_alert_dialog"));
        setFinishOnTouchOutside(false);
        findViewById(ResourceUtils.getViewId(this, "btn_alert_dialog_bind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlertDialogActivity.this, IDBindActivity.class));
                // finish() comes after startActivity, so Back from the bind screen does not return
                // to this notice.
                finish();
            }
        });
        findViewById(ResourceUtils.getViewId(this, "btn_alert_dialog_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as IDBindActivity's close button.
                EventManager.getInstance().post(15, "正在退出");
                // The event has already been delivered at this point, because EventManager.post
                // calls receivers on this thread; nothing after killProcess runs.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    @Override
    public void onBackPressed() {
    }
}
