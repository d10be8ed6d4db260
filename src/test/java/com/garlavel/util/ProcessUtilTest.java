/*
 * Robolectric tests of ProcessUtil's foreground tracking and 64-bit check. A shadow replaces
 * notifyBackground with a recorder. The first test then drives an activity through stop and
 * restart while setting the shadow ActivityManager's process importance, and checks the recorded
 * sequence of background flags. The second test swaps Build.SUPPORTED_64_BIT_ABIS and blanks
 * ProcessUtil's cached is64Bit field between checks, restoring both in finally because static
 * fields outlive a test.
 */
package com.garlavel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Foreground tracking: the app tells the game's native side when it goes to the background and back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessUtilTest.ShadowProcessUtil.class)
public class ProcessUtilTest {

    /** The native side of the game, as far as it hears from ProcessUtil. */
    @Implements(ProcessUtil.class)
    public static class ShadowProcessUtil {
        /**
         * Static because the shadowed method is static; each test clears it so that only the calls
         * under test are counted.
         */
        static final List<Boolean> notified = new ArrayList<Boolean>();

        @Implementation
        protected static void notifyBackground(boolean background) {
            notified.add(background);
        }
    }

    /**
     * Replaces the running process list with a single entry for this package, so foreground checks
     * read exactly the importance given.
     */
    private static void setImportance(int importance) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    @Test
    public void nativeSideHearsEachBackgroundAndForegroundChange() {
        // registered by the Application
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // Drops whatever the setup of the activity itself reported.
        ShadowProcessUtil.notified.clear();

        game.pause().stop();          // the process still counts as foreground: nothing to tell
        // From here on the process counts as cached, so each stop reports true and each restart
        // reports false: stop, restart, stop records true, false, true.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        game.restart();
        game.pause().stop();
        game.restart();
        game.pause().stop();

        assertEquals(Arrays.asList(true, false, true), ShadowProcessUtil.notified);
        // isAppForeground reads the importance that setImportance put in the process list.
        assertFalse(ProcessUtil.isAppForeground(RuntimeEnvironment.getApplication()));
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertTrue(ProcessUtil.isAppForeground(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void is64BitNeedsAnArm64Cpu() {
        String[] abis = Build.SUPPORTED_64_BIT_ABIS;
        try {
            // Blanking the cached answer makes is64Bit evaluate again against the new ABI list.
            ReflectionHelpers.setStaticField(ProcessUtil.class, "is64Bit", "");
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[]{"x86_64"});
            // With only x86_64 listed the answer is false whatever the process itself is.
            assertFalse(ProcessUtil.is64Bit(RuntimeEnvironment.getApplication()));

            ReflectionHelpers.setStaticField(ProcessUtil.class, "is64Bit", "");
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[]{"x86_64", "arm64-v8a"});
            // Once arm64-v8a is listed, the answer follows whether the current process runs as
            // 64-bit.
            assertEquals(android.os.Process.is64Bit(), ProcessUtil.is64Bit(RuntimeEnvironment.getApplication()));
        } finally {
            // Restores the real ABI list and blanks the cache so that later tests see neither
            // change.
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", abis);
            ReflectionHelpers.setStaticField(ProcessUtil.class, "is64Bit", "");
        }
    }
}
