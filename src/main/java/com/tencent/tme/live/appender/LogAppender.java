package com.tencent.tme.live.appender;

import com.tencent.tme.live.logging.LogRecord;

/**
 * A destination of TmeLog's records.
 */
public interface LogAppender {
    void append(LogRecord record);

    void close();
}
