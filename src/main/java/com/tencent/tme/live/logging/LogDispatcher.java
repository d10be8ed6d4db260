/*
 * Named log dispatcher that fans each record out to an ordered list of appenders. log holds the
 * dispatcher's monitor while every appender runs, so addAppender and closeAppenders, which
 * synchronize on the same object, cannot change the list mid-dispatch. No level filtering happens
 * here: getLevel only exposes the configured level, and callers compare against it before calling
 * log.
 */
package com.tencent.tme.live.logging;

import com.tencent.tme.live.appender.LogAppender;

import java.util.Iterator;
import java.util.Vector;

public class LogDispatcher {
    /**
     * Volatile so a level set by one thread is seen without locking by threads reading it in
     * getLevel.
     */
    public volatile LogLevel level;
    public String name;
    /**
     * Created lazily by addAppender and set back to null by closeAppenders; while null, no
     * appender receives records.
     */
    public Vector<LogAppender> appenders;

    public void log(String callerFQCN, String tag, LogLevel level, Object message) {
        // The record, and so its timestamp, is created before the lock is taken.
        LogRecord record = new LogRecord(callerFQCN, tag, this, level, message);
        synchronized (this) {
            // The body runs exactly once, for this dispatcher.
            for (LogDispatcher dispatcher = this; dispatcher != null; dispatcher = null) {
                synchronized (dispatcher) {
                    Vector<LogAppender> appenderList = this.appenders;
                    if(appenderList != null) {
                        for(LogAppender appender: appenderList) {
                            appender.append(record);
                        }
                    }
                }
            }
        }
    }

    public LogDispatcher(String name) {
        super();
        this.name = name;
    }

    public LogLevel getLevel() {
        LogDispatcher vLogger;
        LogLevel vLevel;
        for(vLogger = this; vLogger != null; vLogger = null) {
            vLevel = vLogger.level;
            if(vLevel != null) {
                return vLevel;
            }
        }

        return null;
    }

    public synchronized void addAppender(LogAppender appender) {
        if(this.appenders == null) {
            this.appenders = new Vector<LogAppender>(1);
        }

        // Appenders equal to one already present are skipped, so adding the same appender twice
        // still dispatches to it once.
        if (!this.appenders.contains(appender)) {
            this.appenders.addElement(appender);
        }
    }

    public final String getName() {
        return this.name;
    }

    public synchronized void closeAppenders() {
        if(this.appenders != null) {
            Iterator iterator = this.appenders.iterator();
            while(iterator.hasNext()) {
                ((LogAppender)iterator.next()).close();
            }

            this.appenders.removeAllElements();
            this.appenders = null;
        }
    }
}
