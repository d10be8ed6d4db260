package com.tencent.tme.live.logformat;

import com.tencent.tme.live.logging.LogRecord;

/**
 * The text of a record for logcat, which shows time and tag itself: "[LEVEL] message".
 */
public class LogFormatter {
    public String format(LogRecord record) {
        return "[" + record.level + "] " + record.getMessage();
    }
}
