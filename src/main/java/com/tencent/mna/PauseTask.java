package com.tencent.mna;

import com.tencent.mna.utils.Logger;

/**
 * Waits while the battle is paused, then moves the test's start time on by the paused time, so
 * that sStartTime counts the time played and sOrigTime the time since the start.
 */
public class PauseTask implements Runnable {
    private static final long POLL_MS = 100;
    private final long pausedAt = System.currentTimeMillis();

    @Override
    public void run() {
        try {
            while (GSDKCore.isPaused) {
                Thread.sleep(POLL_MS);
            }
        } catch (InterruptedException e) {
            Logger.w("PauseTask interrupted");
        }
        GSDKPlatform.sStartTime += System.currentTimeMillis() - pausedAt;
    }
}
