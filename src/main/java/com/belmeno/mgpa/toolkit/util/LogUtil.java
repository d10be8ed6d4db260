/*
 * Logs under the single tag MGPA; d folds the caller's tag into the message text.
 */
package com.belmeno.mgpa.toolkit.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "MGPA";

    public static void print(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }
}
