package com.valneria.apm.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Files of the APM SDK, kept in the app's files directory. */
public class ApmFileUtils {
    private static File apmDir;

    /** Creates parent/name when it is missing and returns it, or null when it can't be made. */
    public static File prepareDirectory(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            ApmLog.error("cannot create directory " + dir);
            return null;
        }
        return dir;
    }

    public static void init(Context context) {
        apmDir = prepareDirectory(context.getFilesDir(), "valneria");
    }

    public static boolean exists(Context context, String fileName) {
        return context.getFileStreamPath(fileName).isFile();
    }

    /** The whole file, or null when it can't be read. */
    public static byte[] readBytes(File file) {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) > 0) {
                offset += read;
            }
            return offset == data.length ? data : null;
        } catch (IOException e) {
            ApmLog.error(e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
