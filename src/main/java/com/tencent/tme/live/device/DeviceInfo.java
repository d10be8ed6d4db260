package com.tencent.tme.live.device;

import android.os.Build;

/**
 * The device's model and system version, as the HTTP API sends them.
 */
public class DeviceInfo {
    public static String model = Build.MODEL;
    public static String osVersion = Build.VERSION.RELEASE;
}
