package com.tencent.imsdk.android.api.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * SDK settings, read from the application's manifest meta-data. The host hands in its context
 * once through initialize before it creates the SDK's plug-ins.
 */
public class IMSDKConfig {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static String getOrMetaData(String key, String metaKey) {
        return getOrMetaData(key, metaKey, null);
    }

    /**
     * The value of metaKey in the manifest meta-data as text, or def when it is absent or the
     * config has no context.
     */
    public static String getOrMetaData(String key, String metaKey, String def) {
        if (sContext == null) {
            return def;
        }
        try {
            Bundle metaData = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(metaKey) != null) {
                return String.valueOf(metaData.get(metaKey));
            }
        } catch (PackageManager.NameNotFoundException e) {
            return def;
        }
        return def;
    }
}
