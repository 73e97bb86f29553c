/*
 * Renders a throwable's stack trace, causes included, into a string by printing to an in-memory
 * writer; flush makes sure every buffered character is written.
 */
package com.mirino.sdk.crash;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常堆栈转为文本
 */
public class ThrowableFormatter {

    public static String format(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
