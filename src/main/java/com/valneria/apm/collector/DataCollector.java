package com.valneria.apm.collector;

import android.content.Context;

import com.valneria.apm.apm.ForegroundListener;
import com.valneria.apm.apm.MemoryMonitor;
import com.valneria.apm.utils.ApmLog;

/** Takes a memory sample for the native side each time the game comes to the foreground. */
public class DataCollector implements ForegroundListener {
    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void onForeground() {
        if (context != null) {
            MemoryMonitor.getMemorySnapshot(context, true);
        }
    }

    @Override
    public void onBackground() {
        ApmLog.debug("DataCollector: background");
    }
}
