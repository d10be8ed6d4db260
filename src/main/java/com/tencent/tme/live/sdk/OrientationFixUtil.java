/*
 * Returns true only for an activity that asks for a fixed orientation and whose theme is
 * translucent or floating.
 */
package com.tencent.tme.live.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

/**
 * Android 8.0 refuses a fixed orientation on a translucent or floating activity.
 */
public class OrientationFixUtil {
    public static boolean shouldFixOrientation(Activity activity) {
        int orientation = activity.getRequestedOrientation();
        // Unspecified and behind set no orientation of their own, so there is nothing to fix.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                || orientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            return false;
        }
        TypedArray attrs = activity.obtainStyledAttributes(
                new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        try {
            return attrs.getBoolean(0, false) || attrs.getBoolean(1, false);
        } finally {
            // Recycled in finally, so the array is released even if a read throws.
            attrs.recycle();
        }
    }
}
