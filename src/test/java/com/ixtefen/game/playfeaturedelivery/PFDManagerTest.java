/*
 * Robolectric tests of PFDManager against a SplitInstallManager whose static fields set the
 * installable modules with their sizes, the installed modules, and the size above which an install
 * waits for confirmation. setUp registers a UnityProxyInterface that logs each callback as a short
 * string. heard() first idles the main looper so posted callbacks arrive, then returns and clears
 * the log, so each assertion sees only the callbacks since the previous one. Module lists are
 * separated by semicolons.
 */
package com.ixtefen.game.playfeaturedelivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The on-demand modules job: the engine installs game modules from the store and hears back. */
@RunWith(RobolectricTestRunner.class)
public class PFDManagerTest {
    private final List<String> heard = new ArrayList<String>();
    private PFDManager manager;

    @Before
    public void setUp() {
        SplitInstallManager.availableModules.clear();
        SplitInstallManager.installedModules.clear();
        // Long.MAX_VALUE keeps every install below the confirmation size unless a test lowers it.
        SplitInstallManager.confirmationBytes = Long.MAX_VALUE;
        // Progress totals are sums of these sizes: maps plus voices is 100 + 200 = 300.
        SplitInstallManager.availableModules.put("maps", 100L);
        SplitInstallManager.availableModules.put("voices", 200L);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new PFDManager();
        manager.registerUnityInterface(new UnityProxyInterface() {
            public void onCancelInstallSuccess(int sessionId) { heard.add("cancelled " + sessionId); }
            public void onCancelInstallFailure(int errorCode, int sessionId) { heard.add("cancel failed " + errorCode + " " + sessionId); }
            public void onSuccess(int sessionId, String moduleNames) { heard.add("started " + sessionId + " " + moduleNames); }
            public void onFailure(int errorCode, String moduleNames) { heard.add("failed " + errorCode + " " + moduleNames); }
            public void onStateUpdate(int sessionId, int status, long total, long downloaded, int errorCode) {
                // Logged as "state <session> <status> <downloaded>/<total>"; the error code is
                // left out.
                heard.add("state " + sessionId + " " + status + " " + downloaded + "/" + total);
            }
            public void onCheckSessionStateSuccess() { heard.add("sessions checked"); }
            public void onCheckSessionStateFailure(int errorCode) { heard.add("sessions failed " + errorCode); }
            public void onCheckSessionStateComplete(int sessionId, int status) { heard.add("session " + sessionId + " " + status); }
            public void onDeferredInstallComplete(String modules) { heard.add("deferred done " + modules); }
            public void onDeferredInstallSuccess(String modules) { heard.add("deferred " + modules); }
            public void onDeferredInstallFailure(int errorCode, String modules) { heard.add("deferred failed " + errorCode + " " + modules); }
        });
    }

    private List<String> heard() {
        // Callbacks posted to the main thread arrive only when it runs, so the log is complete
        // only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> copy = new ArrayList<String>(heard);
        heard.clear();
        return copy;
    }

    @Test
    public void installReportsItsSessionAndProgress() {
        manager.startUpdate("maps;voices");
        // Sessions are numbered from 1, and the total is the sum of the requested module sizes.
        assertEquals(Arrays.asList("started 1 maps;voices", "state 1 1 0/300", "state 1 2 300/300",
                "state 1 3 300/300", "state 1 4 300/300", "state 1 5 300/300"), heard());
        // Each installed module is listed with a trailing semicolon.
        assertEquals("maps;voices;", manager.getInstalledModules());

        manager.startUpdate("score");
        // An unknown module fails with -2, and no session or state updates follow.
        assertEquals(Arrays.asList("failed -2 score"), heard());

        manager.deferredInstall("score");
        manager.deferredInstall("maps");
        // Every deferred call first reports completion, then failure (-2) for an unknown module or
        // success for a known one.
        assertEquals(Arrays.asList("deferred done score", "deferred failed -2 score", "deferred done maps",
                "deferred maps"), heard());
        assertEquals("", manager.findLibrary("maps"));
    }

    @Test
    public void largeInstallWaitsForConfirmationAndCanBeCancelled() {
        // A threshold of 150 lies below voices' 200, so the session passes through an extra
        // status, 8, between 1 and 2.
        SplitInstallManager.confirmationBytes = 150;
        manager.startUpdate("voices");
        assertEquals(Arrays.asList("started 1 voices", "state 1 1 0/200", "state 1 8 0/200", "state 1 2 200/200",
                "state 1 3 200/200", "state 1 4 200/200", "state 1 5 200/200"), heard());

        // Clearing the installed list lets voices install again, this time as session 2.
        SplitInstallManager.installedModules.clear();
        manager.startUpdate("voices");
        manager.cancelInstall(2);
        // Session 1 has already finished, so cancelling it fails with -3, while session 2 is
        // cancelled.
        manager.cancelInstall(1);
        // checkSessionState reports each session's current status before "sessions checked";
        // session 2's queued updates follow and end in status 7 instead of 5.
        manager.checkSessionState();
        assertEquals(Arrays.asList("started 2 voices", "cancelled 2", "cancel failed -3 1", "session 1 5",
                "session 2 7", "sessions checked", "state 2 1 0/200", "state 2 8 0/200", "state 2 9 0/200",
                "state 2 7 0/200"), heard());
        // Empty because the installed list was cleared and the second install was cancelled.
        assertEquals("", manager.getInstalledModules());

        // After destroy, session numbering starts again, so the next install is session 1.
        manager.destroy();
        manager.startUpdate("maps");
        assertEquals(Arrays.asList("started 1 maps", "state 1 1 0/100", "state 1 2 100/100", "state 1 3 100/100",
                "state 1 4 100/100", "state 1 5 100/100"), heard());
    }
}
