/*
 * Process-wide holder of the app id and key, created once by double-checked locking on the
 * volatile instance field. Both values stay null until setAppInfo is called, and each call
 * replaces both.
 */
package com.valneria.apm.reporter;

/**
 * @hidden
 */
public class ReporterInfo {
    private static volatile ReporterInfo instance = null;
    private String appId;
    private String appKey;

    public static ReporterInfo getInstance() {
        if (instance == null) {
            synchronized (ReporterInfo.class) {
                if (instance == null) {
                    instance = new ReporterInfo();
                }
            }
        }
        return instance;
    }

    /** Set by the APM instance that reports through this object. */
    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
