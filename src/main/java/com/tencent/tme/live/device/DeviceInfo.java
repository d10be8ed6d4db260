package com.tencent.tme.live.device;

import android.os.Build;

/**
 * The device's maker, model and system version.
 */
public class DeviceInfo {
    public static int sdkInt = Build.VERSION.SDK_INT;
    public static String manufacturer = Build.MANUFACTURER;
    public static String model = Build.MODEL;
    public static String osVersion = Build.VERSION.RELEASE;
}
