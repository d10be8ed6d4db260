package com.lorriria.video.sdk.utils;

public class FileUtil {
    /**
     * The extension after the last dot of the file name, without the dot; "" if none.
     */
    public static String getExtName(String path) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash + 1) {
            return "";
        }
        return path.substring(dot + 1);
    }
}
