/*
 * Appends the exception message to the caller's builder, which is changed in place, then logs the
 * builder's text.
 */
package com.tencent.tme.live.connect;

import com.tencent.tme.live.logging.TmeLog;

public final class ConnectErrorLog {
    public static void logException(Exception exception, StringBuilder sb, String tag, Throwable th) {
        sb.append(exception.getMessage());
        TmeLog.error(tag, sb.toString(), th);
    }
}
