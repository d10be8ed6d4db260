package com.valneria.apm.utils;

import com.valneria.apm.portal.SessionManager;

/** The device id of the APM session, and the ids of the level that is being reported. */
public class DeviceIdHelper {
    private static String appId = "";
    private static String appKey = "";
    private static String levelUuid = "";

    /** "" until the session has made or loaded its device id. */
    public static String getDeviceId() {
        String id = SessionManager.getInstance().getDeviceId();
        return id == null || "NA".equals(id) ? "" : id;
    }

    public static synchronized void setSessionInfo(String appId, String appKey, String uuid) {
        DeviceIdHelper.appId = appId;
        DeviceIdHelper.appKey = appKey;
        DeviceIdHelper.levelUuid = uuid;
    }
}
