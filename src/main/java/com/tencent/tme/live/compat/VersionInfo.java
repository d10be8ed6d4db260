package com.tencent.tme.live.compat;

import android.os.Build;

/**
 * The Android version that the SDK runs on.
 */
public class VersionInfo {
    public static int sdkInt = Build.VERSION.SDK_INT;
}
