/*
 * Keeps a cached copy of the frame-reporting switch from cloud control, set at construction and on
 * each refresh, and tracks the foreground state from lifecycle callbacks; here the cached values
 * are only logged.
 */
package com.valneria.apm.perf;

import android.content.Context;

import com.valneria.apm.apm.ForegroundListener;
import com.valneria.apm.cloudcontrol.APMCCStrategy;
import com.valneria.apm.template.CCStrategyTemplate;
import com.valneria.apm.utils.ApmLog;

/** Follows whether frame reporting is on; refresh reads the switch from cloud control again. */
public class PerfMonitor implements ForegroundListener {
    private final APMCCStrategy strategy;
    private boolean frameReporting;
    private boolean foreground = true;

    public PerfMonitor(Context context, APMCCStrategy strategy) {
        this.strategy = strategy;
        // Reading the switch in the constructor means the cached value is set before any refresh
        // call.
        refresh();
    }

    public void refresh() {
        frameReporting = strategy.isFeatureEnabled(CCStrategyTemplate.FEATURE_POST_FRAME);
        ApmLog.debug("PerfMonitor: frame reporting " + frameReporting + ", foreground " + foreground);
    }

    @Override
    public void onForeground() {
        foreground = true;
    }

    @Override
    public void onBackground() {
        foreground = false;
    }
}
