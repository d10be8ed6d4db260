/*
 * Uses Choreographer frame callbacks to count frames in windows of at least one second, and logs
 * the count as fps when each window ends. The callback re-posts itself every frame while running,
 * and the foreground and background callbacks start and stop that chain.
 */
package com.valneria.apm.apm;

import android.content.Context;
import android.view.Choreographer;

import com.valneria.apm.cloudcontrol.APMCCStrategy;
import com.valneria.apm.template.CCStrategyTemplate;
import com.valneria.apm.utils.ApmLog;

/** Counts the frames drawn while in the foreground, and logs the frame rate each second. */
class FrameMonitor implements ForegroundListener, Choreographer.FrameCallback {
    private final APMCCStrategy strategy;
    private boolean running = false;
    private long windowStartNs = 0;
    private int frames = 0;

    FrameMonitor(Context context, APMCCStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!running) {
            return;
        }
        // Zero marks a fresh window, so the first frame after starting sets the window start
        // instead of being measured from time 0.
        if (windowStartNs == 0) {
            windowStartNs = frameTimeNanos;
        }
        frames++;
        // For example, with 60 Hz frames from t0, the frame at about t0 + 1 s is the 61st counted,
        // so the log reads 61 and the next window starts at that frame's time.
        if (frameTimeNanos - windowStartNs >= 1000000000L) {
            ApmLog.debug("fps: " + frames);
            frames = 0;
            windowStartNs = frameTimeNanos;
        }
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void onForeground() {
        // The running check keeps a repeated foreground call from posting a second callback chain.
        if (!running && strategy.isFeatureEnabled(CCStrategyTemplate.FEATURE_SAVE_FPS)) {
            running = true;
            windowStartNs = 0;
            frames = 0;
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    @Override
    public void onBackground() {
        running = false;
        Choreographer.getInstance().removeFrameCallback(this);
    }
}
