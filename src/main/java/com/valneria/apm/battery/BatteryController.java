package com.valneria.apm.battery;

import android.content.Context;
import android.os.BatteryManager;

public class BatteryController {
    /** The battery's current in microamperes as the system reports it, or 0 when unknown. */
    public static int getCurrentNow(Context context) {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (manager == null) {
            return 0;
        }
        int current = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        return current == Integer.MIN_VALUE ? 0 : current;
    }
}
