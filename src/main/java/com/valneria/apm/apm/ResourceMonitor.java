/*
 * Registers itself for ACTION_BATTERY_CHANGED broadcasts only while the app is in the foreground.
 * It copies voltage, status and temperature from each broadcast into MetricCollector when the
 * local power switch allows.
 */
package com.valneria.apm.apm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.valneria.apm.cloudcontrol.APMCCStrategy;

/** While in the foreground, hands the battery's voltage, state and temperature to MetricCollector. */
class ResourceMonitor extends BroadcastReceiver implements ForegroundListener {
    private final Context context;
    private boolean registered = false;

    ResourceMonitor(Context context, APMCCStrategy strategy) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LocalStrategy.getInstance().isPowerEnabled()) {
            return;
        }
        MetricCollector metrics = MetricCollector.getInstance();
        // A missing extra is stored as 0; EXTRA_TEMPERATURE is in tenths of a degree Celsius, so
        // 315 means 31.5 °C.
        metrics.setVoltage(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
        metrics.setCharging(intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0));
        metrics.setBatteryTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
    }

    @Override
    public void onForeground() {
        if (!registered) {
            // The flag keeps repeated foreground calls from registering twice, and lets
            // onBackground unregister only after a registration.
            registered = true;
            // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last broadcast,
            // which is applied at once instead of waiting for the next change.
            Intent sticky = context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (sticky != null) {
                onReceive(context, sticky);
            }
        }
    }

    @Override
    public void onBackground() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }
}
