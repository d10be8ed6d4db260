/*
 * Reads the system brightness setting on each foreground transition and only logs it.
 */
package com.valneria.apm.apm;

import android.content.Context;
import android.provider.Settings;

import com.valneria.apm.utils.ApmLog;

/** Logs the screen brightness each time the app comes to the foreground. */
class ScreenBrightnessMonitor implements ForegroundListener {
    private final Context context;

    ScreenBrightnessMonitor(Context context) {
        this.context = context;
    }

    @Override
    public void onForeground() {
        // The setting ranges from 0 to 255; the default -1 is what gets logged when the setting
        // can't be read.
        int brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        ApmLog.info("screen brightness: " + brightness);
    }

    @Override
    public void onBackground() {
    }
}
