/*
 * A Runnable that calls RequestImp.reportNetWorkByValneRia(false) once and logs any exception
 * instead of letting it escape the running thread.
 */
package com.valneria.apm.apm;

import com.valneria.apm.reporter.RequestImp;
import com.valneria.apm.utils.Logger;

class InitNetworkTask implements Runnable {
  final ApmManager apmCore;

  InitNetworkTask(ApmManager apm) {
    this.apmCore = apm;
  }

  @Override
  public void run() {
    try {
      Logger.warn("ValneRia Init Networking");
      RequestImp.reportNetWorkByValneRia(false);
    } catch (Exception e) {
      Logger.error("get server info failed: " + e.getMessage());
    }
  }
}
