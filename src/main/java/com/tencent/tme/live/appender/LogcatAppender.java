/*
 * Maps each record's level onto a logcat priority and prints the formatted record under the
 * record's tag; close has nothing to release.
 */
package com.tencent.tme.live.appender;

import android.util.Log;

import com.tencent.tme.live.logformat.LogFormatter;
import com.tencent.tme.live.logging.LogLevel;
import com.tencent.tme.live.logging.LogRecord;

/**
 * Writes each record to logcat under its tag, at the matching priority.
 */
public class LogcatAppender implements LogAppender {
    public final LogFormatter formatter;

    public LogcatAppender(LogFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public void append(LogRecord record) {
        int value = record.level.value;
        // Thresholds are checked from the highest down, so a value at or above WARN but below
        // ERROR prints as WARN, and anything below DEBUG goes out as VERBOSE.
        int priority = value >= LogLevel.ERROR.value ? Log.ERROR
                : value >= LogLevel.WARN.value ? Log.WARN
                : value >= LogLevel.INFO.value ? Log.INFO
                : value >= LogLevel.DEBUG.value ? Log.DEBUG : Log.VERBOSE;
        Log.println(priority, record.getTag(), formatter.format(record));
    }

    @Override
    public void close() {
    }
}
