/*
 * A Runnable that reports one bandwidth measurement as a Beacon user-action event when it is run.
 * The constructor stores the measurement window and the uplink and downlink speeds as text. run
 * adds the openid of GSDKCore's current user and logs whether the report was accepted.
 */
package com.tencent.mna;

import com.tencent.mna.utils.BeaconUserAction;
import com.tencent.mna.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/** Reports the bandwidth that the game measured between two times. */
public class BandwidthTask implements Runnable {
    private final String endTime;
    private final String spdUplink;
    private final String spdDownlink;
    private final String startTime;

    public BandwidthTask(String endTime, String spdUplink, String spdDownlink, String startTime) {
        this.endTime = endTime;
        this.spdUplink = spdUplink;
        this.spdDownlink = spdDownlink;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        params.put("uplink", spdUplink);
        params.put("downlink", spdDownlink);
        params.put("openid", GSDKCore.getInstance().getOpenId());
        // Sends the event with the parameter map built above; the returned flag is only logged,
        // and a failed report is not retried.
        boolean ret = BeaconUserAction.onUserAction(BeaconUserAction.BANDWIDTH_EVENT_NAME, true, 0, -1, params, true);
        Logger.d("report eventname: " + BeaconUserAction.BANDWIDTH_EVENT_NAME + ", result: " + ret);
    }
}
