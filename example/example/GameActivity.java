/*
 * Forwards each lifecycle callback and activity result to the static host adapter, which must be
 * set before the activity is created, or onCreate throws a NullPointerException.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quicksdk.apiadapter.IActivityAdapter;

/**
 * A plain game screen. As a game does, it hands its life cycle and activity results to the host,
 * which passes them to the channel adapter's activity adapter.
 */
public class GameActivity extends Activity {
    static IActivityAdapter host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        host.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        host.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // host.onDestroy runs before super.onDestroy, while the activity is still intact; every
        // other callback reaches the adapter after the framework's own handling.
        host.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        host.onActivityResult(this, requestCode, resultCode, data);
    }
}
