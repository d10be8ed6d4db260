package com.tencent.tme.live.loaderlog;

import android.util.Log;

/**
 * The image loader's log: priority as android.util.Log's, message formatted with its arguments.
 */
public class LoaderLog {
    public static void log(int priority, Throwable error, String message, Object[] args) {
        String text = args.length > 0 ? String.format(message, args) : message;
        if (error != null) {
            text = text + "\n" + Log.getStackTraceString(error);
        }
        Log.println(priority, "ImageLoader", text);
    }
}
