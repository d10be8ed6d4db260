/*
 * One shared instance hands the device's brand, model, Android release and screen size in pixels
 * to the native core through INTLNative.record.
 */
package com.fenvitix.core.device_info;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.fenvitix.tools.INTLNative;

/**
 * The device facts that the native core reports with each request.
 */
public class DeviceInfoHolder {
    private static final DeviceInfoHolder sInstance = new DeviceInfoHolder();

    public static DeviceInfoHolder GetInstance() {
        return sInstance;
    }

    public void Initialize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The size is width by height in pixels, such as "1080x2400", taken from the activity's
        // current display metrics.
        INTLNative.record("deviceInfo", Build.BRAND, Build.MODEL, Build.VERSION.RELEASE,
                metrics.widthPixels + "x" + metrics.heightPixels);
    }
}
