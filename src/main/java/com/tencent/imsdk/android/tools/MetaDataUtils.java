package com.tencent.imsdk.android.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtils {
    /**
     * The int meta-data value under key in the application's manifest, or def when it is absent.
     */
    public static int readFromApplication(Context context, String key, int def) {
        if (context == null) {
            return def;
        }
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? def : metaData.getInt(key, def);
        } catch (PackageManager.NameNotFoundException e) {
            return def;
        }
    }
}
