/*
 * Static logging helper that writes to the Android log under one fixed tag. Only debug messages
 * are gated by the enabled flag; warnings and errors always print.
 */
package com.tencent.tme.live.util;

import android.util.Log;

public final class Logger2 {

    /**
     * Volatile, so a change made on one thread is seen by logging calls on other threads.
     */
    public static volatile boolean enabled;

    /**
     * Whether the logging is enabled or not.
     */
    public static void setEnabled(boolean enabled) {
        Logger2.enabled = enabled;
    }

    public static void d(String msg, Object... objects) {
        if (Logger2.enabled) {
            println(Log.DEBUG, null, msg, objects);
        }
    }

    public static void w(String msg, Object... objects) {
        println(Log.WARN, null, msg, objects);
    }

    public static void e(Throwable t) {
        println(Log.ERROR, t, null);
    }

    public static void println(int priority, Throwable t, String msg, Object... args) {
        // Formatting happens only when arguments are given, so a message containing % with no args
        // is printed as is.
        if (args.length > 0) {
            msg = String.format(msg, args);
        }
        if (t != null) {
            // With only a throwable, as from e(), its message becomes the first line and the stack
            // trace follows.
            if (msg == null) {
                msg = t.getMessage();
            }
            msg = String.format("%1$s\n%2$s", msg, Log.getStackTraceString(t));
        }
        final String TAG_AGORA = "d";
        Log.println(priority, TAG_AGORA, msg);
    }
}
