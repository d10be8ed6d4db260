/*
 * Lazily creates one process-wide HandlerThread and a Handler bound to its looper, so work posted
 * to handler runs in order on that single thread.
 */
package com.tencent.tme.live.worker;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The SDK's background thread and its handler; released with the last screen.
 */
public class BackgroundHandler {
    public static BackgroundHandler instance;
    public final HandlerThread handlerThread;
    public final Handler handler;

    public BackgroundHandler() {
        handlerThread = new HandlerThread("TMEBackground");
        // getLooper returns null for a thread that is not alive, so the thread must be started
        // first.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Synchronized, so concurrent first calls create only one thread.
     */
    public static synchronized BackgroundHandler getInstance() {
        if (instance == null) {
            instance = new BackgroundHandler();
        }
        return instance;
    }
}
