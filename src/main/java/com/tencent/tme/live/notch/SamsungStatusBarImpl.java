/*
 * Detects a Samsung notch from the framework's config_mainBuiltInDisplayCutout string resource.
 * Only a notched device reports the real status bar height; otherwise it reports 0.
 */
package com.tencent.tme.live.notch;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Window;

import com.tencent.tme.live.statusbar.StatusBarAdapter;
import com.tencent.tme.live.systemui.StatusBarUtils;

/**
 * Samsung notch: the system declares the built-in display's cutout in its resources.
 */
public class SamsungStatusBarImpl extends StatusBarAdapter {
    @Override
    public boolean hasNotch(Window window) {
        if (window == null) {
            return false;
        }
        try {
            Resources resources = window.getContext().getResources();
            // getIdentifier returns 0 when the framework has no such resource.
            int id = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            // A defined but empty cutout string means the display has no cutout.
            return id != 0 && !TextUtils.isEmpty(resources.getString(id));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    @Override
    public int getStatusBarHeight(Window window) {
        // A null window or a display without a notch needs no offset.
        if (window == null || !hasNotch(window)) {
            return 0;
        }
        return StatusBarUtils.getStatusBarHeight(window.getContext());
    }
}
