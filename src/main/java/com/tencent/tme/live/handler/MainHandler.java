/*
 * Gives the SDK one Handler on the main looper.
 */
package com.tencent.tme.live.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler, shared by the SDK.
 */
public class MainHandler {
    private static final MainHandler instance = new MainHandler();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainHandler getInstance() {
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Callable from any thread; the runnable runs later on the main thread, in posting order.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
