/*
 * Thin wrapper over android.util.Log that writes a warning under the caller's tag.
 */
package com.fenvitix.video.utils;

import android.util.Log;

public class Logger {
    public static void logW(String tag, String msg) {
        Log.w(tag, msg);
    }
}
