/*
 * Each helper passes its LogLevel and the matching android.util.Log priority to log. log drops the
 * message when its LogLevel is declared after sLevel in the enum, otherwise formats it and prints
 * it with Log.println.
 */
package com.lorriria.video.sdk.impl;

import android.util.Log;

import com.lorriria.video.sdk.IGmeVideoSDK;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * The video SDK's log: printf-style messages at or below the level set through
 * IGmeVideoSDK.setLogLevel; a Throwable as the last argument is logged with its stack.
 */
public class GmeVideoLog {
    /**
     * Starts at DEBUG; volatile so a level set from any thread is seen by later calls.
     */
    private static volatile IGmeVideoSDK.LogLevel sLevel = IGmeVideoSDK.LogLevel.DEBUG;

    public static void setLevel(IGmeVideoSDK.LogLevel level) {
        sLevel = level;
    }

    public static void d(String tag, String fmt, Object... args) {
        log(IGmeVideoSDK.LogLevel.DEBUG, Log.DEBUG, tag, fmt, args);
    }

    public static void i(String tag, String fmt, Object... args) {
        log(IGmeVideoSDK.LogLevel.INFO, Log.INFO, tag, fmt, args);
    }

    public static void w(String tag, String fmt, Object... args) {
        log(IGmeVideoSDK.LogLevel.WARN, Log.WARN, tag, fmt, args);
    }

    public static void e(String tag, String fmt, Object... args) {
        log(IGmeVideoSDK.LogLevel.ERROR, Log.ERROR, tag, fmt, args);
    }

    private static void log(IGmeVideoSDK.LogLevel level, int priority, String tag, String fmt, Object... args) {
        if (level.compareTo(sLevel) > 0) {
            return;
        }
        String msg = fmt;
        // Without arguments fmt is printed as is, so a '%' in it is not interpreted.
        if (args.length > 0) {
            try {
                msg = String.format(fmt, args);
            } catch (IllegalFormatException e) {
                // A pattern that does not fit its arguments is printed with the argument list
                // instead of throwing.
                msg = fmt + " " + Arrays.toString(args);
            }
            // String.format ignores extra arguments, so e(TAG, "bgm %s failed", path, e) formats
            // the path and then appends e's stack.
            if (args[args.length - 1] instanceof Throwable) {
                msg += "\n" + Log.getStackTraceString((Throwable) args[args.length - 1]);
            }
        }
        Log.println(priority, tag, msg);
    }
}
