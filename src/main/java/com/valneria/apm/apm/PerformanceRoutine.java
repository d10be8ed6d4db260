/*
 * Keeps four flags and, after every change, works out again whether the self-reposting sample
 * runnable should run. update first removes any pending sample and then posts at most once, so at
 * most one sampling chain is queued.
 */
package com.valneria.apm.apm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valneria.apm.cloudcontrol.APMCCStrategy;
import com.valneria.apm.utils.ApmLog;

/**
 * Samples the memory every monitorConfig milliseconds while a level is open, not paused and in
 * the foreground; each sample becomes the value that the native side reads.
 */
class PerformanceRoutine implements ForegroundListener {
    private final Context context;
    private final APMCCStrategy strategy;
    private final int intervalMs;
    /**
     * Bound to the main looper, so every sample runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started = false;
    private boolean levelOpen = false;
    private boolean paused = false;
    /**
     * Starts true, so sampling can begin before any lifecycle callback arrives.
     */
    private boolean foreground = true;
    private boolean qualcommGfxEnabled = false;

    private final Runnable sample = new Runnable() {
        @Override
        public void run() {
            // The local switch is checked on each tick, so turning memory off stops the sampling
            // but not the timer.
            if (LocalStrategy.getInstance().isMemEnabled()) {
                MemoryMonitor.getMemorySnapshot(context, true);
            }
            handler.postDelayed(this, intervalMs);
        }
    };

    PerformanceRoutine(Context context, APMCCStrategy strategy, int monitorConfig) {
        this.context = context;
        this.strategy = strategy;
        // Intervals below 100 ms are raised to 100, so 0 or a negative config can't make the
        // runnable spin; for example, 50 gives 100 and 1000 stays 1000.
        this.intervalMs = Math.max(monitorConfig, 100);
    }

    private void update() {
        handler.removeCallbacks(sample);
        // post rather than postDelayed, so opening or resuming a level takes a sample at once.
        if (started && levelOpen && !paused && foreground) {
            handler.post(sample);
        }
    }

    void startMonitoring() {
        started = true;
        update();
    }

    void onLevelLoad() {
        levelOpen = true;
        paused = false;
        update();
    }

    void onLevelPause() {
        paused = true;
        update();
    }

    void onLevelContinue() {
        paused = false;
        update();
    }

    void onLevelFin() {
        levelOpen = false;
        update();
    }

    void setQualcommGfxEnabled(boolean enabled) {
        qualcommGfxEnabled = enabled;
        ApmLog.debug("Qualcomm gfx " + enabled);
    }

    @Override
    public void onForeground() {
        foreground = true;
        update();
    }

    @Override
    public void onBackground() {
        foreground = false;
        update();
    }
}
