/*
 * Wraps android.util.Log so that messages are written only while the static enabled flag is true,
 * which it is by default. Overloads without a tag use the shared tag field. handleException prints
 * the stack trace while logging is on, and passes the error to ExceptionReporter otherwise.
 */
package com.mirino.sdk.utils;

import android.util.Log;

import com.mirino.sdk.crash.ExceptionReporter;

/**
 * Log日志工具类
 */
public class LogUtils {

    /**
     * 标签
     */
    public static String tag = "BSSDK";

    /**
     * Static and shared by every caller, so one setEnabled call switches output on or off for the
     * whole process.
     */
    private static boolean enabled = true;

    public LogUtils() {
        // Every member is static; this constructor throws so that no instance can be made.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }


    /**
     * 设置日志过滤
     *
     * @param value
     */
    public static void setEnabled(boolean value) {

        enabled = value;
    }


    /**
     * 定义日志的输出
     *
     * @param msg 信息
     */
    public static void info(String msg) {

        if (enabled) {

            Log.i(tag, msg);
        }
    }

    /**
     * 定义日志的输出
     *
     * @param tag
     * @param msg 信息
     */
    public static void info(String tag, String msg) {
        if (enabled) {

            Log.i(tag, msg);
        }
    }

    /**
     * 定义日志的输出
     *
     * @param tag
     * @param msg 信息
     */
    public static void verbose(String tag, String msg) {

        if (enabled) {

            Log.v(tag, msg);
        }
    }


    /**
     * 定义日志的输出
     *
     * @param tag
     * @param msg 信息
     */
    public static void warn(String tag, String msg) {

        if (enabled) {

            Log.w(tag, msg);
        }
    }

    /**
     * 得到日志的状态
     *
     * @return boolean
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 定义日志的输出
     *
     * @param tag
     * @param msg 错误信息
     */
    public static void error(String tag, String msg) {
        if (enabled) {

            Log.e(tag, msg);
        }
    }

    /**
     * 定义日志的输出
     *
     * @param msg 信息
     */
    public static void verbose(String msg) {
        if (enabled) {

            Log.v(tag, msg);
        }
    }


    /**
     * 定义日志的输出
     *
     * @param msg 错误信息
     */
    public static void error(String msg) {

        if (enabled) {

            Log.e(tag, msg);
        }
    }

    /**
     * 定义日志的输出，消息为默认标签
     *
     * @param tag
     * @param tr  异常信息
     */
    public static void warn(String tag, Throwable tr) {
        if (enabled) {

            // The parameter tag hides the field, so Log gets the caller's tag as its tag and the
            // shared LogUtils.tag, "BSSDK" by default, as the message text.
            Log.w(tag, LogUtils.tag, tr);
        }
    }

    /**
     * 定义日志的输出
     *
     * @param tag
     * @param msg 消息
     * @param tr  异常信息
     */
    public static void warn(String tag, String msg, Throwable tr) {
        if (enabled) {

            Log.w(tag, msg, tr);
        }
    }


    /**
     * 定义日志的输出
     *
     * @param tag
     * @param msg 错误信息
     * @param tr  异常信息
     */
    public static void error(String tag, String msg, Throwable tr) {
        if (enabled) {

            Log.e(tag, msg, tr);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {

            Log.d(tag, msg);
        }
    }


    /**
     * 处理异常信息
     *
     * @param e
     */
    public static void handleException(Exception e) {
        // Trace: enabled with a non-null exception, it is only printed and not reported. Disabled,
        // it is reported. Enabled with null, reportError receives null.
        if (enabled && null != e) {

            e.printStackTrace();
        } else {

            ExceptionReporter.getInstance().reportError(e);
        }
    }


    /**
     * 处理异常信息
     *
     * @param throwable
     */
    public static void handleException(Throwable throwable) {
        // Works like the Exception overload; Java picks that overload for arguments whose static
        // type is Exception and this one for other Throwables.
        if (enabled && null != throwable) {

            throwable.printStackTrace();
        } else {

            ExceptionReporter.getInstance().reportError(throwable);
        }
    }
}
