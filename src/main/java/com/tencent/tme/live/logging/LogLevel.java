/*
 * Ordered log severities, each a numeric value with a display name, from VERBOSE at 0 up to ERROR
 * at 40000.
 */
package com.tencent.tme.live.logging;

public class LogLevel {
    public static final LogLevel DEBUG;
    public static final LogLevel ERROR;
    public static final LogLevel INFO;

    public transient String name;
    public transient int value;
    public static final LogLevel VERBOSE;
    public static final LogLevel WARN;

    static {
        ERROR = new LogLevel(40000, "ERROR");
        WARN = new LogLevel(30000, "WARN");
        INFO = new LogLevel(20000, "INFO");
        DEBUG = new LogLevel(10000, "DEBUG");
        VERBOSE = new LogLevel(0, "VERBOSE");
    }

    public LogLevel(int value, String name) {
        super();
        this.value = value;
        this.name = name;
    }

    public boolean includes(LogLevel level) {
        // True when this level is at or above the argument: DEBUG.includes(INFO) compares 10000 >=
        // 20000, which is false.
        return this.value >= level.value;
    }

    public final String toString() {
        return this.name;
    }
}
