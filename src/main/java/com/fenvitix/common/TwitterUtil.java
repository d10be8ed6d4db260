package com.fenvitix.common;

import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

/**
 * Twitter channel set-up shared by the Twitter plugins; reported once per process.
 */
public class TwitterUtil {
    private static boolean sInitialized;

    public static synchronized void initialize(String seqId) {
        if (!sInitialized) {
            INTLLog.i("[ " + seqId + " ] Twitter initialize");
            IT.reportPlugin("INTLTwitter", "1.31.01.698", "Twitter", "", seqId);
            sInitialized = true;
        }
    }
}
