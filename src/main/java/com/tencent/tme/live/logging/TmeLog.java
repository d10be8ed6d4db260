/*
 * Static logging facade over the shared dispatcher from LogHolder. Each level method returns at
 * once unless enabled is true, runs initLogger when the logger is null, checks the message's level
 * against the dispatcher's level with includes, and then dispatches; any exception along the way
 * is printed rather than thrown to the caller. setEnabled is the configuration entry point: it
 * switches the dispatcher's level and rebuilds its appenders, adding a logcat appender when
 * enabling and a rolling file appender under logDirectory when fileLogEnabled is set.
 */
package com.tencent.tme.live.logging;

import com.tencent.tme.live.appender.LogcatAppender;
import com.tencent.tme.live.appender.RollingFileAppender;
import com.tencent.tme.live.logformat.LogEncoder;
import com.tencent.tme.live.logformat.LogFormatter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class TmeLog {
    /**
     * Master switch read by every logging method; set it through setEnabled so the level and
     * appenders change with it.
     */
    public static boolean enabled = false;
    /**
     * Read only inside setEnabled, so it must be set before that call to take effect.
     */
    public static boolean fileLogEnabled = false;
    public static LogDispatcher logger = LogHolder.logger;
    /**
     * Directory for the rolling log file; the path is this directory plus the dispatcher's name,
     * so set it before setEnabled when file logging is on.
     */
    public static String logDirectory;

    public static void debug(String message) {
        try {
            if (!TmeLog.enabled) {
                return;
            }
            if (TmeLog.logger == null) {
                TmeLog.initLogger();
            }
            // Passes when DEBUG's value is at least the dispatcher's: with VERBOSE (0) set the
            // message is logged, with INFO (20000) set it is dropped.
            if (LogLevel.DEBUG.includes(TmeLog.logger.getLevel())) {
                TmeLog.logger.log("com.tencent.tme.live.t1.c", "TMELog", LogLevel.DEBUG, message);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    public static void logException(Throwable exception) {
        try {
            if (!TmeLog.enabled) {
                return;
            }
            if (TmeLog.logger == null) {
                TmeLog.initLogger();
            }
            LogLevel level = LogLevel.ERROR;
            // Empty when the exception is null or has an UnknownHostException in its cause chain;
            // an empty message is still dispatched in that case.
            String stackTrace = TmeLog.stackTraceOf(exception);
            if (level.includes(TmeLog.logger.getLevel())) {
                TmeLog.logger.log("com.tencent.tme.live.t1.c", "exception", level, stackTrace);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void info(String message) {
        try {
            if (!TmeLog.enabled) {
                return;
            }
            if (TmeLog.logger == null) {
                TmeLog.initLogger();
            }
            if (LogLevel.INFO.includes(TmeLog.logger.getLevel())) {
                TmeLog.logger.log("com.tencent.tme.live.t1.c", "TMELog", LogLevel.INFO, message);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    public static void verbose(String tag, String message) {
        try {
            if (!TmeLog.enabled) {
                return;
            }
            if (TmeLog.logger == null) {
                TmeLog.initLogger();
            }
            // VERBOSE has value 0, so this passes only when the dispatcher's level is VERBOSE, as
            // setEnabled(true) sets it.
            if (LogLevel.VERBOSE.includes(TmeLog.logger.getLevel())) {
                TmeLog.logger.log("com.tencent.tme.live.t1.c", tag, LogLevel.VERBOSE, message);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void warn(String tag, String message) {
        try {
            if (!TmeLog.enabled) {
                return;
            }
            if (TmeLog.logger == null) {
                TmeLog.initLogger();
            }
            if (LogLevel.WARN.includes(TmeLog.logger.getLevel())) {
                TmeLog.logger.log("com.tencent.tme.live.t1.c", tag, LogLevel.WARN, message);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void error(String message) {
        // Both shorter overloads pass a null throwable, so the stack trace part is empty.
        TmeLog.error("TMELog", message, null);
    }

    public static void error(String tag, String message) {
        TmeLog.error(tag, message, null);
    }

    public static void error(String tag, String message, Throwable exception) {
        try {
            if (!TmeLog.enabled) {
                return;
            }
            if (TmeLog.logger == null) {
                TmeLog.initLogger();
            }
            // The message is always followed by a newline, even when the stack trace part is
            // empty.
            String text = message + "\n" + TmeLog.stackTraceOf(exception);
            if (LogLevel.ERROR.includes(TmeLog.logger.getLevel())) {
                TmeLog.logger.log("com.tencent.tme.live.t1.c", tag, LogLevel.ERROR, text);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void debug(String tag, String message) {
        try {
            if (!TmeLog.enabled) {
                return;
            }
            if (TmeLog.logger == null) {
                TmeLog.initLogger();
            }
            if (LogLevel.DEBUG.includes(TmeLog.logger.getLevel())) {
                TmeLog.logger.log("com.tencent.tme.live.t1.c", tag, LogLevel.DEBUG, message);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void info(String tag, String message) {
        try {
            if (!TmeLog.enabled) {
                return;
            }
            if (TmeLog.logger == null) {
                TmeLog.initLogger();
            }
            if (LogLevel.INFO.includes(TmeLog.logger.getLevel())) {
                TmeLog.logger.log("com.tencent.tme.live.t1.c", tag, LogLevel.INFO, message);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }   

    public static void setEnabled(boolean newEnable) {
        TmeLog.enabled = newEnable;
        if(newEnable) {
            if (TmeLog.logger == null) {
                TmeLog.initLogger();
            }
            // Enabling lets every level through and replaces any existing appenders with a fresh
            // logcat appender.
            TmeLog.logger.level = LogLevel.VERBOSE;
            TmeLog.logger.closeAppenders();
            TmeLog.logger.addAppender(new LogcatAppender(new LogFormatter()));
            if (!TmeLog.fileLogEnabled) {
                return;
            }
            try {
                RollingFileAppender fileAppender = new RollingFileAppender(new LogEncoder(), TmeLog.logDirectory + File.separator + TmeLog.logger.getName(), true);
                synchronized(fileAppender) {
                    fileAppender.maxBackups = 1;
                }

                fileAppender.maxFileSize = 0x3200000;
                TmeLog.logger.addAppender(fileAppender);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return;
        }

        if(TmeLog.logger == null) {
            TmeLog.initLogger();
        }
        // Disabling sets the level to INFO, closes all appenders and re-adds only the file
        // appender when fileLogEnabled is set, with no logcat appender.
        TmeLog.logger.level = LogLevel.INFO;
        TmeLog.logger.closeAppenders();
        if(!TmeLog.fileLogEnabled) {
            return;
        }

        try {
            RollingFileAppender fileAppender = new RollingFileAppender(new LogEncoder(), TmeLog.logDirectory + File.separator + TmeLog.logger.getName(), true);
            synchronized(fileAppender) {
                fileAppender.maxBackups = 1;
            }

            fileAppender.maxFileSize = 0x3200000;
            TmeLog.logger.addAppender(fileAppender);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void initLogger() {
        // Re-reads the holder's dispatcher and gives it a logcat appender; addAppender skips it
        // only if an equal appender is already present.
        logger = LogHolder.logger;
        if(logger != null) {
            LogcatAppender logcatApdr = new LogcatAppender(new LogFormatter());
            logger.addAppender(logcatApdr);
        }
    }

    public static String stackTraceOf(Throwable exception) {
        if(exception == null) {
            return "";
        }

        // Walks the whole cause chain, so an UnknownHostException wrapped at any depth suppresses
        // the trace.
        for(Throwable cause = exception; cause != null; cause = cause.getCause()) {
            if(cause instanceof UnknownHostException) {
                return "";
            }
        }

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // Prints the full trace of the top-level exception, including its causes, into an
        // in-memory string.
        exception.printStackTrace(printWriter);
        return stringWriter.toString();
    }

}
