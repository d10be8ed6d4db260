package com.fenvitix.foundation;

import android.app.Activity;

import java.io.File;

/**
 * Decides whether the SDK's native core can be loaded: only when the app ships libINTLCore.so.
 */
public class NDKHelper {
    private static Activity mActivity;

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static boolean loadSO() {
        if (mActivity == null) {
            return false;
        }
        String libDir = mActivity.getApplicationInfo().nativeLibraryDir;
        return libDir != null && new File(libDir, "libINTLCore.so").exists();
    }
}
