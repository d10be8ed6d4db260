/*
 * Notch handling built on the platform DisplayCutout read from the decor view's root insets. The
 * notch test and the height share one guard, and apply adds short-edge cutout layout on top of the
 * base adapter setup.
 */
package com.tencent.tme.live.notch;

import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.tencent.tme.live.statusbar.StatusBarAdapter;
import com.tencent.tme.live.statusbar.StatusBarCallback;

/**
 * 安卓9及以上刘海屏适配共用一种，Android 9.0 DisplayCutout
 */
public class DisplayCutoutNotchProviderV2 extends StatusBarAdapter {
    @Override
    public boolean hasNotch(Window window) {
        View decorView = window.getDecorView();
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        // Insets stay null while the decor view is detached, which is reported as no notch.
        if (windowInsets == null) {
            return false;
        }
        DisplayCutout cutout = windowInsets.getDisplayCutout();
        return cutout != null && cutout.getBoundingRects() != null;
    }

    @Override
    public int getStatusBarHeight(Window window) {
        View decorView = window.getDecorView();
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null) {
            return 0;
        }
        DisplayCutout cutout = windowInsets.getDisplayCutout();
        // A missing cutout or missing bounding rects gives 0, matching a false hasNotch.
        if (cutout == null || cutout.getBoundingRects() == null) {
            return 0;
        }

        // Picks the left safe inset when it is positive, else the right; for example, left 0 and
        // right 64 gives 64, and left 50 gives 50 whatever the right is.
        return cutout.getSafeInsetLeft() > 0 ? cutout.getSafeInsetLeft() : cutout.getSafeInsetRight();
    }

    @Override
    public void apply(Window window, StatusBarCallback statusBarCallback) {
        super.apply(window, statusBarCallback);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Written back through setAttributes after the base apply has run.
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(layoutParams);
    }
}
