package com.valneria.apm.dcls;

import android.content.Context;

import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.utils.DeviceInfo2;

/**
 * Checks whether cloud control switches a feature on for a channel, version and event id: 1 when
 * it does, 0 when not.
 */
public class DclsChecker {
    private final Context context;
    private final String appId;
    private final DeviceInfo2 deviceInfo;

    public DclsChecker(Context context, String appId, DeviceInfo2 deviceInfo) {
        this.context = context;
        this.appId = appId;
        this.deviceInfo = deviceInfo;
    }

    private static String key(String channel, String version, String eid) {
        return "DCLS_" + channel + "_" + version + "_" + eid;
    }

    public int checkByQcc(String channel, String version, String eid) {
        return TApmNativeHelper.getIntByCCService(key(channel, version, eid), 0) > 0 ? 1 : 0;
    }

    public int checkByQccSync(String channel, String version, String eid) {
        return checkByQcc(channel, version, eid);
    }

    /** Here cloud control gives a string, and the check passes when it equals the one given. */
    public int checkByString(String channel, String version, String eid, String value) {
        String expected = TApmNativeHelper.getStringByCCService(key(channel, version, eid), "");
        return expected != null && !expected.isEmpty() && expected.equals(value) ? 1 : 0;
    }
}
