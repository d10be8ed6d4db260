package com.tencent.imsdk.android.tools;

import java.io.Closeable;
import java.io.IOException;

public class FileUtils {
    /**
     * Closes the stream, if any, and ignores a failure to close it.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
