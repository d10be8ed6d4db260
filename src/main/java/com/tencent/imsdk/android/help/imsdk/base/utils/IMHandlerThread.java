package com.tencent.imsdk.android.help.imsdk.base.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread for the help module's work; HTTP replies to requests made on it come back
 * on it too.
 */
public class IMHandlerThread {
    private static Handler sHandler;

    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("IMSDKHelp");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }
}
