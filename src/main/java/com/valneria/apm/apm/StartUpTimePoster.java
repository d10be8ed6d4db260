package com.valneria.apm.apm;

import android.os.SystemClock;

import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.utils.ApmLog;

/**
 * Waits for a successful init, then sends the time from recordStartupTime to it, and whether the
 * app's version changed since the last start.
 */
class StartUpTimePoster implements Runnable {
    @Override
    public void run() {
        try {
            ApmManager.initSignal.acquire();
            ApmManager.initSignal.release();
        } catch (InterruptedException e) {
            return;
        }
        long startUpMs = SystemClock.elapsedRealtime() - ApmManager.startElapsedTime;
        ApmLog.info("startup time: " + startUpMs + " ms, version changed: " + ApmManager.versionChanged);
        LocalStrategy local = LocalStrategy.getInstance();
        TApmNativeHelper.packetAndSendByTDM("apm_startup_time", (int) startUpMs, ApmManager.versionChanged ? 1 : 0, 0,
                "NA", 0, System.currentTimeMillis(), 0, 0, local.isPowerEnabled(), "NA", local.isMainEnabled(), "NA");
    }
}
