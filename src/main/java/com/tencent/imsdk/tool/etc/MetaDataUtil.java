/*
 * Reads values from the application's manifest meta-data. The private metaData helper returns an
 * empty Bundle when there is none or the package is not found, so both public readers get their
 * default ("" or def) instead of failing.
 */
package com.tencent.imsdk.tool.etc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtil {
    /**
     * The meta-data value under key as text, "" when it is absent.
     */
    public static String readMetaDataFromApplication(Context context, String key) {
        // Bundle.get returns a value of any type; String.valueOf turns a number or boolean into
        // text, for example 5 into "5".
        Object value = metaData(context).get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static boolean readMetaDataFromApplication(Context context, String key, boolean def) {
        // getBoolean returns def when the key is missing or holds a value that is not a boolean.
        return metaData(context).getBoolean(key, def);
    }

    private static Bundle metaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }
}
