package com.tencent.tme.live.util2;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen sizes: dp to pixels, and whether the device shows a navigation bar.
 */
public class DensityUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /** argb with its alpha scaled by alpha (0-1). */
    public static int colorWithAlpha(float alpha, int argb) {
        int scaled = Math.round((argb >>> 24) * alpha);
        return (scaled << 24) | (argb & 0xFFFFFF);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
