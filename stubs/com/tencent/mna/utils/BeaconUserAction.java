package com.tencent.mna.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Beacon analytics reporting behind the speed-test SDK (an outside analytics
 * service). It records each event, as {name, params}, and reports it sent.
 */
public class BeaconUserAction {
    public static final String SPEED_END_EVENT_NAME = "mna_end_p";
    public static final String WIFISDK_REPORT_EVENT_NAME = "mna_wifisdk";
    public static final String BANDWIDTH_EVENT_NAME = "mna_bandwidth";

    public static final List<Object[]> events = new ArrayList<Object[]>();

    public static boolean onUserAction(String eventName, boolean isSucceed, long elapse, long size,
                                       Map<String, String> params, boolean isRealTime) {
        synchronized (events) {
            events.add(new Object[]{eventName, new HashMap<String, String>(params)});
        }
        return true;
    }
}
