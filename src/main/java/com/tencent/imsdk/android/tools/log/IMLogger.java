package com.tencent.imsdk.android.tools.log;

/**
 * The SDK's log calls. Each method calls LoggerImpl1 directly, which names the caller from the
 * frame after this class.
 */
public class IMLogger {
    public static void d(Object msg) {
        LoggerImpl1.d(String.valueOf(msg));
    }

    public static void d(String msgFormat, Object... params) {
        LoggerImpl1.d(msgFormat, params);
    }

    public static void w(String msgFormat, Object... params) {
        LoggerImpl1.w(msgFormat, params);
    }

    public static void e(String msgFormat, Object... params) {
        LoggerImpl1.e(msgFormat, params);
    }
}
