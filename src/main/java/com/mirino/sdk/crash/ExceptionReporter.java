/*
 * Reports a throwable at most once per process. reportError skips all work while LogUtils reports
 * logging as enabled, and it swallows any exception thrown by sendReport. sendReport joins the
 * device details and the formatted stack trace into one crash log and returns false.
 */
package com.mirino.sdk.crash;

import com.mirino.sdk.utils.DeviceInfo;
import com.mirino.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter {
    /**
     * Volatile, so the double-checked locking in getInstance only ever hands out a fully
     * constructed instance.
     */
    private static volatile ExceptionReporter instance = null;

    private boolean enabled = true;

    public static ExceptionReporter getInstance() {
        if (instance == null) {
            synchronized (ExceptionReporter.class) {
                if (instance == null) {
                    instance = new ExceptionReporter();
                }
            }
        }
        return instance;
    }

    private boolean sendReport(Throwable e) {
        // The flag is cleared by the first non-null throwable, so every later call returns false
        // without formatting anything.
        if (e == null || !enabled) {
            return false;
        }

        // Only the first error is handled
        enabled = false;
        String crashLog = DeviceInfo.getDeviceInfo() + "\n" + ThrowableFormatter.format(e);

        Map<String, String> map = new HashMap<String, String>();
        map.put("errorData", crashLog);

        return false;
    }


    public void reportError(Throwable e) {
        if (LogUtils.isEnabled()) {
            return;
        }

        try {
            sendReport(e);
        } catch (Exception ex) {
            // do nothing
        }
    }
}
