/*
 * Copies an input stream to an output stream in 2048-byte chunks until end of stream. Both streams
 * are then closed, whether or not the copy worked, and the method returns false only when an
 * IOException was thrown.
 */
package com.tencent.tme.live.util2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static boolean copyStream(InputStream inputStream, OutputStream outputStream) {
        boolean success = true;
        try {
            byte[] buffer = new byte[2048];
            while (true) {
                int count = inputStream.read(buffer);
                if (count != -1) {
                    // A read of zero bytes writes nothing and the loop reads again.
                    if (count > 0) {
                        outputStream.write(buffer, 0, count);
                        continue;
                    }
                    continue;
                }
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            // Closing in finally means the caller must not use either stream afterwards.
            CloseUtils.closeQuietly(inputStream);
            CloseUtils.closeQuietly(outputStream);
        }
        return success;
    }
}
