/*
 * Static logging helpers that write to Android's Log at debug, error, warning and info levels
 * under one fixed tag. Each level method passes its format and arguments through buildMessage,
 * which prefixes the thread id and the reporting caller.
 */
package com.tencent.imsdk.android.tools.log;

import android.util.Log;

import java.util.Locale;

public class LoggerImpl1 {

    private static final String DEFAULT_TAG = "iMSDK";

    public static void d(String msgFormat, Object... params) {
        String msg = buildMessage(msgFormat, params);

        Log.d(DEFAULT_TAG, msg);
    }

    public static void e(String msgFormat, Object... params) {
        String msg = buildMessage(msgFormat, params);
        Log.e(DEFAULT_TAG, msg);
    }

    public static void e(Throwable ex, String msgFormat, Object... params) {
        String msg = buildMessage(msgFormat, params);
        Log.e(DEFAULT_TAG, msg, ex);
    }

    public static void w(String msgFormat, Object... params) {
        String msg = buildMessage(msgFormat, params);
        Log.w(DEFAULT_TAG, msg);
    }

    public static void i(String msgFormat, Object... params) {

        String msg = buildMessage(msgFormat, params);
        Log.i(DEFAULT_TAG, msg);
    }

    private static String buildMessage(String msgFormat, Object... params) {
        // A null format yields an empty message, with no thread id or caller prefix.
        if(msgFormat == null) {
            return "";
        }

        String msg;
        // Without arguments the text is logged as it is, so a '%' in it is no format.
        if(params == null || params.length == 0) {
            msg = msgFormat;
        }
        else {
            // Locale.US keeps number formatting the same on every device.
            msg = String.format(Locale.US, msgFormat, params);
        }

        // Find the frame right after IMLogger to report the real caller
        StackTraceElement[] traces = new Throwable().fillInStackTrace().getStackTrace();
        String fullMethod = "<unknown>";
        // Starts at 2 to skip frame 0, this method, and frame 1, the level method that called it.
        for(int i=2; i<traces.length; i++) {
            String clsName = traces[i].getClassName();
            if(clsName.equals(IMLogger.class.getName())) {
                // If IMLogger is the last frame or never appears, the caller stays <unknown>.
                if(i+1 < traces.length) {
                    clsName = traces[i + 1].getClassName();
                    int idx = clsName.lastIndexOf('.');
                    // Keeps only the simple class name, e.g. class com.x.Foo with method run gives
                    // Foo.run.
                    clsName = clsName.substring(idx + 1);
                    fullMethod = clsName + "." + traces[i + 1].getMethodName();
                }
                break;
            }
        }

        long threadId = Thread.currentThread().getId();
        // E.g. thread 7 gives "[7] Foo.run: \n msg".
        return String.format(Locale.US, "[%d] %s: \n %s", threadId, fullMethod, msg);
    }
}
