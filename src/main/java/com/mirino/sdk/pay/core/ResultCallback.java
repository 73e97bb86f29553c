/*
 * Lets HandlerRegistry pass each activity result to every live pay handler.
 */
package com.mirino.sdk.pay.core;

import android.content.Intent;

public interface ResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
