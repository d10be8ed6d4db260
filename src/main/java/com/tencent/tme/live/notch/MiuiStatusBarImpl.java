/*
 * Reports a notch only when the MIUI system property ro.miui.notch reads "1".
 */
package com.tencent.tme.live.notch;

import android.view.Window;

import com.tencent.tme.live.statusbar.StatusBarAdapter;
import com.tencent.tme.live.systemui.StatusBarUtils;
import com.tencent.tme.live.systemui.SystemPropertyReader;

/**
 * MIUI notch: the system property ro.miui.notch is "1" on a device with a notch.
 */
public class MiuiStatusBarImpl extends StatusBarAdapter {
    @Override
    public boolean hasNotch(Window window) {
        // A missing property fails the equals check, so it counts as no notch.
        return "1".equals(SystemPropertyReader.getInstance().getProperty("ro.miui.notch"));
    }

    @Override
    public int getStatusBarHeight(Window window) {
        // A device without a notch gets a height of 0, so no space is reserved for it.
        if (window == null || !hasNotch(window)) {
            return 0;
        }
        return StatusBarUtils.getStatusBarHeight(window.getContext());
    }
}
