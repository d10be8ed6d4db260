/*
 * Sets the activity window's cutout mode to short edges, so the game can draw into the notch along
 * the short screen edges.
 */
package com.fenvitix.core.cutout;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Lets the game draw into the display cutout (notch) area.
 */
public class DisplayCutoutManager {
    public void initialize(Activity activity) {
        // The cutout mode field exists from API 28 (P); older versions are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }
}
