package com.tencent.mna.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** The battery state, read from the system's sticky battery broadcast. */
public class DevicesInfo {

    /** The level in percent, -1 when unknown. */
    public static int getBatteryLevel(Context context) {
        return getBatteryLevelAndCharging(context)[0];
    }

    /** {level in percent or -1, 1 when charging or full else 0}. */
    public static int[] getBatteryLevelAndCharging(Context context) {
        int[] ret = new int[]{-1, 0};
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return ret;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) {
            ret[0] = level * 100 / scale;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        ret[1] = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) ? 1 : 0;
        return ret;
    }
}
