/*
 * Checks that IMLogger writes under the tag iMSDK with a prefix of the thread id and the calling
 * class and method, followed by a line break and a space. Format arguments are applied when they
 * are given, and a message with no arguments keeps its percent signs and braces as written.
 */
package com.tencent.imsdk.android.tools.log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The SDK's log lines name their caller. */
@RunWith(RobolectricTestRunner.class)
public class LoggerImpl1Test {
    @Test
    public void logLinesNameTheCallerAndKeepPercentSigns() {
        IMLogger.d("loaded %d of %s", 3, "faq");
        IMLogger.w("progress 100% {\"a\":\"%7B\"}");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("iMSDK");
        // The expected prefix uses the test thread's id because the log calls run on that thread.
        String prefix = "[" + Thread.currentThread().getId() + "] LoggerImpl1Test.logLinesNameTheCallerAndKeepPercentSigns: \n ";
        assertEquals(prefix + "loaded 3 of faq", logs.get(0).msg);
        assertEquals(prefix + "progress 100% {\"a\":\"%7B\"}", logs.get(1).msg);
    }
}
