/*
 * One log event as passed to appenders: tag, level, message object and the dispatcher's name,
 * stamped with the wall-clock time at construction.
 */
package com.tencent.tme.live.logging;

public class LogRecord {
    public String cachedMessage;
    public String className;
    public transient LogLevel level;
    public transient Object message;
    public final String loggerName;
    public String tag;
    public final long timestamp;

    public LogRecord(String callerFQCN, String tag, LogDispatcher dispatcher, LogLevel level, Object message) {
        super();
        this.tag = tag;
        this.loggerName = dispatcher.getName();
        this.level = level;
        this.message = message;
        this.timestamp = System.currentTimeMillis();
    }

    public String getMessage() {
        // Converts the message once and caches the string; a null message yields null on every
        // call.
        if((this.cachedMessage == null) && this.message != null) {
            if (message instanceof String) {
                this.cachedMessage = (String)message;
            } else {
                this.cachedMessage = message.toString();
            }
        }
        return this.cachedMessage;
    }

    public String getTag() {
        // Falls back to the dispatcher's name, such as tme_sdk.txt, when no tag was given.
        return this.tag == null ? this.loggerName : this.tag;
    }
}
