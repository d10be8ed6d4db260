/*
 * Returns milliseconds since boot, counting time spent in deep sleep.
 */
package com.tencent.tme.live.util3;

import android.os.SystemClock;

public class ClockUtils {
    public static final long getElapsedTime() {
        return SystemClock.elapsedRealtime();
    }
}
