/*
 * Creates the shared dispatcher named tme_sdk.txt when the class loads and starts it at DEBUG
 * level.
 */
package com.tencent.tme.live.logging;

public class LogHolder {
    public static LogDispatcher logger;

    static {
        LogDispatcher dispatcher = new LogDispatcher("tme_sdk.txt");
        LogHolder.logger = dispatcher;
        dispatcher.level = LogLevel.DEBUG;
    }
}
