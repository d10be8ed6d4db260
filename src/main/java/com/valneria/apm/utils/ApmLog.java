package com.valneria.apm.utils;

import android.util.Log;

/**
 * The APM SDK's log. Debug and verbose lines, and the traces of API results, are written only
 * after enableDebug.
 */
public class ApmLog {
    private static final String TAG = "ValneRia";
    private static volatile boolean debugEnabled = false;

    public static void enableDebug() {
        debugEnabled = true;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void verbose(String msg) {
        if (debugEnabled) Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        if (debugEnabled) Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void notice(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** Result of an API call: code 0 is a success, -1 an error. */
    public static void trace(int code, String msg) {
        if (!debugEnabled) return;
        if (code == 0) {
            Log.i(TAG, "[trace] " + msg);
        } else {
            Log.e(TAG, "[trace] " + code + " " + msg);
        }
    }
}
