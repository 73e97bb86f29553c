/*
 * Writes an exception's full stack trace text to the plugin log as an error.
 */
package app.config;

import android.util.Log;

import com.ipaynow.plugin.log.PluginLog;

public final class ErrorReporter {

    public static void report(Throwable e) {
        PluginLog.error(Log.getStackTraceString(e));
    }
}
