package com.tencent.mna.jni;

import com.tencent.mna.SpeedInfo;

/**
 * Stand-in for the speed engine's native methods (native code that measures against the vendor's
 * servers). It records what it is asked and answers from the values a caller sets.
 */
public class Speed {
    public static boolean seaMode;
    public static SpeedInfo speedInfo;
    public static int cppVersion;
    public static String lastQuery;

    public static void setSeaMode(boolean isSeaMode) {
        seaMode = isSeaMode;
    }

    public static SpeedInfo getSpeedInfo(String domain, int port) {
        lastQuery = domain + ":" + port;
        return speedInfo;
    }

    public static int getCPPVersion() {
        return cppVersion;
    }
}
