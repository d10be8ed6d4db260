package com.tencent.imsdk.android.tools;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tencent.imsdk.android.api.config.IMSDKConfig;
import com.tencent.imsdk.android.tools.log.IMLogger;

public class T {
    /**
     * True when the IMSDK_DEBUG setting is "true".
     */
    public static boolean isDebug() {
        return "true".equalsIgnoreCase(IMSDKConfig.getOrMetaData("IMSDK_DEBUG", "IMSDK_DEBUG", "false"));
    }

    public static class Device {
        /**
         * The device id, or "" when it can't be read (no phone, or no permission).
         */
        public static String getIMEI(Context context) {
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = manager == null ? null : manager.getDeviceId();
                return imei == null ? "" : imei;
            } catch (Exception e) {
                IMLogger.d("T getIMEI catch exception : " + e.getMessage());
                return "";
            }
        }
    }
}
