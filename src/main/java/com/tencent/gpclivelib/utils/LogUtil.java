/*
 * Wraps android.util.Log behind one static threshold: each method logs only when the threshold is
 * at or below its own level, so VERBOSE lets every call through and ERROR only e. w(Throwable)
 * logs the stack trace text under this class's own tag.
 */
package com.tencent.gpclivelib.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logging for the live library. Messages below the level set by setLevel (an android.util.Log
 * level, ERROR by default) are dropped.
 */
public class LogUtil {
    private static final String TAG = "LogUtil";
    private static int sLevel = Log.ERROR;

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void v(String tag, String msg) {
        if (sLevel <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sLevel <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sLevel <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void w(Throwable thr) {
        w(TAG, stackTrace(thr));
    }

    public static void e(String tag, String msg) {
        if (sLevel <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    public static String stackTrace(Throwable thr) {
        StringWriter writer = new StringWriter();
        // printStackTrace includes the causes, so the text holds the whole chain.
        thr.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
