package com.tencent.tme.live.util2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    /**
     * Copies until end of stream and closes both streams in every case. Returns false only on
     * IOException.
     */
    public static boolean copyStream(InputStream inputStream, OutputStream outputStream) {
        boolean bool = true;
        try {
            byte[] arrayOfByte = new byte[2048];
            while (true) {
                int i = inputStream.read(arrayOfByte);
                if (i != -1) {
                    // A zero-byte read writes nothing and the loop reads again.
                    if (i > 0) {
                        outputStream.write(arrayOfByte, 0, i);
                        continue;
                    }
                    continue;
                }
                break;
            }
        } catch (IOException iOException) {
            iOException.printStackTrace();
            bool = false;
        } finally {
            CloseUtils.closeQuietly(inputStream);
            CloseUtils.closeQuietly(outputStream);
        }
        return bool;
    }
}
