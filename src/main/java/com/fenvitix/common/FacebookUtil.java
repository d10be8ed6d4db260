package com.fenvitix.common;

import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

/**
 * Facebook channel set-up shared by the Facebook plugins; reported once per process.
 */
public class FacebookUtil {
    private static boolean sInitialized;

    public static synchronized void initialize(String seqId) {
        if (!sInitialized) {
            INTLLog.i("[ " + seqId + " ] Facebook initialize");
            IT.reportPlugin("INTLFacebook", "1.31.01.698", "Facebook", "", seqId);
            sInitialized = true;
        }
    }
}
