package com.valneria.apm.reporter;

/**
 * @hidden
 */
public class ReporterInfo {
    private static volatile ReporterInfo instance = null;

    public static ReporterInfo getInstance() {
        // Double-checked locking. The field is volatile so that no other thread can see a
        // half-built instance.
        if (instance == null) {
            synchronized (ReporterInfo.class) {
                if (instance == null) {
                    instance = new ReporterInfo();
                }
            }
        }
        return instance;
    }
}
