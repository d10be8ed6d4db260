package com.fenvitix.common;

import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

/**
 * VK channel set-up shared by the VK plugins; reported once per process.
 */
public class VKUtil {
    private static boolean sInitialized;

    public static synchronized void initialize(String seqId) {
        if (!sInitialized) {
            INTLLog.i("[ " + seqId + " ] VK initialize");
            IT.reportPlugin("INTLVK", "1.31.01.698", "VK", "", seqId);
            sInitialized = true;
        }
    }
}
