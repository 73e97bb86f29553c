/*
 * Application subclass with no behavior of its own; it adds nothing to android.app.Application.
 */
package com.quicksdk.apiadapter.landie;

import android.app.Application;

public class ChannelApplication extends Application {
}
