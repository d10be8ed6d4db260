/*
 * Tests that the Application starts crash reporting and that CrashSDKLauncher's reports carry the
 * game's context. CrashReport, UQMCrash and SGameUtility keep what they receive in static fields,
 * which setUp resets because they outlive each test. The test checks the start settings, then one
 * error report, one exception report and a report sent after closing and re-registering the
 * monitors.
 */
package com.garlavel.allstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ngame.utility.SGameUtility;
import com.uqm.crashsight.core.api.crash.UQMCrash;
import com.uqm.crashsight.crashreport.CrashReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The crash-reporting job: the app starts the crash-report SDK, the game posts its errors. */
@RunWith(RobolectricTestRunner.class)
public class CrashSDKLauncherTest {

    @Before
    public void setUp() {
        // Resets the shared state so report indexes start at 0 and extmsg has no leftover text.
        CrashReport.reports.clear();
        UQMCrash.attachmentMessage = "";
        SGameUtility.g_logBuffer.setLength(0);
    }

    @Test
    public void applicationStartsCrashReportingAndReportsCarryTheGameLog() {
        // started by the Application with the app id of assets/INTLConfig.ini; the report URL is left empty
        assertEquals("allstar-android", CrashReport.appId);
        assertEquals(null, CrashReport.serverUrl);
        assertTrue(CrashReport.userData.containsKey("sign"));

        SGameUtility.g_logBuffer.append("frame 42: loading arena");
        CrashSDKLauncher.reportError("login", 7, "timeout");
        CrashReport.Report report = CrashReport.reports.get(0);
        // reportError files category 4 with the message prefixed "errorMsg = "; extmsg holds the
        // game log buffer.
        assertEquals(4, report.category);
        assertEquals("login", report.errorType);
        assertEquals("errorMsg = timeout", report.errorMessage);
        assertEquals("frame 42: loading arena", report.data.get("extmsg"));

        // Once attachmentMessage is set it goes into extmsg instead of the game log, which still
        // holds its text.
        UQMCrash.attachmentMessage = "match 9";
        CrashSDKLauncher.reportException("save", new IOException("disk full"));
        report = CrashReport.reports.get(1);
        // The message is the exception's toString, and the stack reaches back to this test's
        // frame.
        assertEquals("java.io.IOException: disk full", report.errorMessage);
        assertTrue(report.stack.contains("at com.garlavel.allstar.CrashSDKLauncherTest"));
        assertEquals("match 9", report.data.get("extmsg"));

        CrashReport.closeCrashReport();
        // After close and re-registering, a new error is still recorded as the third report.
        CrashSDKLauncher.reRegistAllMonitors();
        CrashSDKLauncher.reportError("login", 8, "timeout");
        assertEquals(3, CrashReport.reports.size());
    }
}
