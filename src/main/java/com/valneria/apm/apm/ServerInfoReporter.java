package com.valneria.apm.apm;

import com.valneria.apm.reporter.RequestImp;
import com.valneria.apm.utils.ApmLog;

/** Fetches the server info again, on a level load long after the last fetch. */
class ServerInfoReporter implements Runnable {
    final ApmManager apmCore;

    ServerInfoReporter(ApmManager apm) {
        this.apmCore = apm;
    }

    @Override
    public void run() {
        try {
            RequestImp.reportNetWorkByValneRia(true);
        } catch (Exception e) {
            ApmLog.error("re-connect server info failed: " + e.getMessage());
        }
    }
}
