/*
 * One check of the running API level against LOLLIPOP, used to gate screen capture.
 */
package com.lorriria.video.sdk.utils;

import android.os.Build;

public class DeviceInfo {
    /**
     * Screen capture (MediaProjection) needs Android 5.0.
     */
    public static boolean checkSystemVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
