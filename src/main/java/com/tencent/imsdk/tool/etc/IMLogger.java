package com.tencent.imsdk.tool.etc;

import android.util.Log;

/**
 * The SDK's log calls (older plug-ins), under the tag "iMSDK".
 */
public class IMLogger {
    private static final String TAG = "iMSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
