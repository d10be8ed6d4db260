package com.tencent.tme.live.util2;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a stream, ignoring null and close errors.
 */
public class CloseUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
