package com.valneria.apm.apm;

import android.content.Context;
import android.os.Debug;

/** Samples the process's memory. */
public class MemoryMonitor {
    public static class MemorySnapshot {
        /** Proportional set size in KB. */
        public int pss;
        /** Swapped-out memory in KB. */
        public int swap;
    }

    /** With update, the sample also becomes MetricCollector's cached value. */
    public static MemorySnapshot getMemorySnapshot(Context context, boolean update) {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        MemorySnapshot snapshot = new MemorySnapshot();
        snapshot.pss = info.getTotalPss();
        snapshot.swap = info.getTotalSwappedOut();
        if (update) {
            MetricCollector.getInstance().setMemoryInfo(snapshot);
        }
        return snapshot;
    }
}
