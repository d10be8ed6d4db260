/*
 * A Runnable that sends one "apm_startup" record to native code. The record carries the current
 * network state, the current time, a random int, the power and main strategy flags and the device
 * id taken from the ApmManager. Any exception is logged instead of escaping the running thread.
 */
package com.valneria.apm.apm;

import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.utils.Logger;

import java.util.Random;

class BootMsgTask implements Runnable {
  final ApmManager apmCore;

  BootMsgTask(ApmManager apm) {
    this.apmCore = apm;
  }
  @Override
  public void run() {
    try {
      Random rd = new Random();
      TApmNativeHelper.packetAndSendByTDM("apm_startup",
              0,
              0,
              0,
              "NA",
              NetworkUtils.getNetworkState(apmCore.context).getFirst(),
              System.currentTimeMillis(),
              0,
              rd.nextInt(),
              apmCore.localStrategy.isPowerEnabled(),
              apmCore.deviceId,
              apmCore.localStrategy.isMainEnabled(),
              "NA");
    } catch (Exception e) {
      Logger.error("SendbootMsg error: " + e.getMessage());
    }
  }
}
