/*
 * Static logging front for the SDK, writing at four levels to logcat under one fixed tag.
 */
package com.fenvitix.foundation;

import android.app.Activity;
import android.util.Log;

/**
 * The SDK's log: every line goes to logcat under one tag.
 */
public class INTLLog {
    private static final String TAG = "INTL";
    private static Activity mActivity;

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
