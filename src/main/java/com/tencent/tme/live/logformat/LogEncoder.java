package com.tencent.tme.live.logformat;

import com.tencent.tme.live.logging.LogRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line of the log file: "yyyy-MM-dd HH:mm:ss.SSS LEVEL tag: message".
 */
public class LogEncoder {
    public String encode(LogRecord record) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(record.timestamp));
        return time + " " + record.level + " " + record.getTag() + ": " + record.getMessage() + "\n";
    }
}
