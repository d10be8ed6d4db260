/*
 * Notch detection by reflectively calling isFeatureSupport on the system class
 * android.util.FtFeature. When it is supported, the height is the general status bar height from
 * StatusBarUtils, and apply adds nothing to the base setup.
 */
package com.tencent.tme.live.notch;

import android.view.Window;

import com.tencent.tme.live.statusbar.StatusBarAdapter;
import com.tencent.tme.live.statusbar.StatusBarCallback;
import com.tencent.tme.live.systemui.StatusBarUtils;

import java.lang.reflect.Method;

/**
 * FtFeature 刘海屏适配
 *
 */
public class FtNotchProvider extends StatusBarAdapter {

    /**
     * Assigned on each hasNotch call once loadClass succeeds, and stays null until a load
     * succeeds.
     */
    public Class ftFeatureClass;

    @Override
    public boolean hasNotch(Window window) {
        if (window == null) {
            return false;
        }
        ClassLoader cl = window.getContext().getClassLoader();
        try {
            ftFeatureClass = cl.loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeatureClass.getMethod("isFeatureSupport", int.class);
            // The target is a static method, so the receiver argument is ignored. Any failure,
            // including a missing class, falls through to false.
            boolean result = (boolean) isFeatureSupport.invoke(ftFeatureClass, 0x00000020);
            return result;
        } catch (Throwable t) {
            return false;
        }
    }


    @Override
    public int getStatusBarHeight(Window window) {
        //如果刘海屏未启用则视为普通status bar适配
        if (!hasNotch(window)) {
            return 0;
        }

        // The general status bar height is used, not a notch-specific size.
        return StatusBarUtils.getStatusBarHeight(window.getContext());
    }

    @Override
    public void apply(Window window, StatusBarCallback statusBarCallback) {
        super.apply(window, statusBarCallback);
    }
}
