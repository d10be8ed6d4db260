/*
 * Static helpers report free external storage in megabytes, along with the device model, OS
 * release and brand with spaces removed and in lower case.
 */
package com.fenvitix.video;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class INTLVideoUtils {
    // Returns megabytes
    static long getAvailableDeviceSpace() {
        File path = Environment.getExternalStorageDirectory();
        if (path == null) {
            return 0;
        }

        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Shifting right by 20 divides by 1,048,576, e.g. 3,000,000 blocks of 4096 bytes =
        // 12,288,000,000 bytes gives 11718 MB; with no storage directory the result is 0.
        return (availableBlocks * blockSize) >> 20;
    }

    static String getDeviceModel() {
        // e.g. a model "AB 12" becomes "ab12".
        return Build.MODEL.replaceAll(" ", "").toLowerCase();
    }

    static String getDeviceSystemVersion() {
        return Build.VERSION.RELEASE.replaceAll(" ", "").toLowerCase();
    }

    static String getDeviceBrand() {
        return Build.BRAND.replaceAll(" ", "").toLowerCase();
    }
}
