/*
 * Sends each step event to the native reporter with the current network type, the time in
 * milliseconds and the local power and main switches. openId is sent as NA until linkSession
 * supplies one.
 */
package com.valneria.apm.stepevent;

import android.content.Context;

import com.valneria.apm.apm.LocalStrategy;
import com.valneria.apm.apm.NetworkUtils;
import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.reporter.ReporterInfo;

/** Sends the game's login and loading steps, under the linked player's open id. */
public class StepEventReporter {
    private final Context context;
    private final ReporterInfo reporterInfo;
    private String openId = "NA";

    public StepEventReporter(Context context, ReporterInfo reporterInfo) {
        this.context = context;
        this.reporterInfo = reporterInfo;
    }

    public void linkSession(String openId) {
        // A null or empty id is ignored, and the previous id is kept.
        if (openId != null && !openId.isEmpty()) {
            this.openId = openId;
        }
    }

    public void postStepEvent(String step, int state, int loginType, int row, String oper, String details) {
        LocalStrategy local = LocalStrategy.getInstance();
        // The network type code (0 none to 3 other) is read again for each event.
        TApmNativeHelper.packetAndSendByTDM(step, state, loginType, row, oper,
                NetworkUtils.getNetworkState(context).getFirst(), System.currentTimeMillis(), 0, 0,
                local.isPowerEnabled(), openId, local.isMainEnabled(), details);
    }
}
