/*
 * OPPO notch handling based on a system feature flag queried from the PackageManager. When the
 * flag is present, the height is the general status bar height from StatusBarUtils, and apply adds
 * nothing to the base setup.
 */
package com.tencent.tme.live.notch;

import android.content.pm.PackageManager;
import android.view.Window;

import com.tencent.tme.live.statusbar.StatusBarAdapter;
import com.tencent.tme.live.statusbar.StatusBarCallback;
import com.tencent.tme.live.systemui.StatusBarUtils;

/**
 * OPPO刘海屏适配
 *
 */
public class OppoNotchProvider extends StatusBarAdapter {
    @Override
    public boolean hasNotch(Window window) {
        // A null window reports no notch instead of throwing.
        if (window == null) {
            return false;
        }
        PackageManager manager = window.getContext().getPackageManager();
        return manager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    @Override
    public int getStatusBarHeight(Window window) {
        //如果刘海屏未启用则视为普通status bar适配
        if (window == null
                || !window.getContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
            // The feature check is repeated inline instead of calling hasNotch, with the same
            // null-window guard.
            return 0;
        }
        return StatusBarUtils.getStatusBarHeight(window.getContext());
    }


    @Override
    public void apply(Window window, StatusBarCallback statusBarCallback) {
        super.apply(window, statusBarCallback);
    }
}
