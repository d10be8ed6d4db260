/*
 * On each foreground transition, reads the current cellular signal level from TelephonyManager and
 * stores it in MetricCollector; going to the background does nothing.
 */
package com.valneria.apm.apm;

import android.content.Context;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.valneria.apm.cloudcontrol.APMCCStrategy;
import com.valneria.apm.template.CCStrategyTemplate;
import com.valneria.apm.utils.ApmLog;

/** On coming to the foreground, hands the cellular signal level (0 to 4) to MetricCollector. */
class CellularMonitor implements ForegroundListener {
    private final Context context;
    private final APMCCStrategy strategy;

    CellularMonitor(Context context, APMCCStrategy strategy) {
        this.context = context;
        this.strategy = strategy;
    }

    @Override
    public void onForeground() {
        // TelephonyManager.getSignalStrength exists only from API 28, and the cloud-control switch
        // for the cell-signal feature can also turn the read off.
        if (Build.VERSION.SDK_INT < 28 || !strategy.isFeatureEnabled(CCStrategyTemplate.FEATURE_CELL_SIGNAL)) {
            return;
        }
        // Any exception from the telephony calls is logged rather than thrown back into the
        // lifecycle callback that invoked this.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SignalStrength strength = tm == null ? null : tm.getSignalStrength();
            if (strength != null) {
                MetricCollector.getInstance().setNetSignal(strength.getLevel());
            }
        } catch (Exception e) {
            ApmLog.error("cell signal: " + e.getMessage());
        }
    }

    @Override
    public void onBackground() {
    }
}
