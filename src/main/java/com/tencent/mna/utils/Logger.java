package com.tencent.mna.utils;

import android.util.Log;

import com.tencent.mna.GSDKLogObserver;

/** The SDK's log: each line goes to logcat and to the game's log observer when one is set. */
public class Logger {
    private static final String TAG = "GSDK";
    private static GSDKLogObserver sLogObserver = null;

    public static void setLogObserver(GSDKLogObserver observer) {
        sLogObserver = observer;
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
        notifyObserver(msg);
    }

    /** The integration check lines: init and start results. */
    public static void d_check(String msg) {
        Log.i(TAG, msg);
        notifyObserver(msg);
    }

    public static void debug(String msg) {
        Log.v(TAG, msg);
        notifyObserver(msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
        notifyObserver(msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
        notifyObserver(msg);
    }

    private static void notifyObserver(String msg) {
        GSDKLogObserver observer = sLogObserver;
        if (observer != null) {
            observer.OnLogNotify(msg);
        }
    }
}
