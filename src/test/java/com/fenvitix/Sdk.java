/*
 * Puts the SDK into a fresh state and starts it. start resets cached static SDK fields by
 * reflection, clears the observers' event queues, builds a resumed activity, applies config
 * overrides and calls INTLSDK.initialize. The other methods read results from INTLNative's
 * recorded calls, grouping onPluginRetCallback calls by observer id. await also runs the main
 * looper while it polls for those results.
 */
package com.fenvitix;

import android.app.Activity;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.Singleton;
import com.fenvitix.tools.INTLNative;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** The host's part in the tests: a fresh process's SDK state, a game activity and initialize. */
public final class Sdk {
    private Sdk() {
    }

    /**
     * Set by start; tests use it to drive the activity's later lifecycle, such as destroy.
     */
    public static org.robolectric.android.controller.ActivityController<Activity> controller;

    /** Starts the SDK with the app's INTLConfig.ini, over which the given key/value pairs go. */
    public static Activity start(String... config) throws Exception {
        // Static state survives between tests in one JVM, so each cached SDK field is reset before
        // a new start.
        INTLNative.reset();
        set(INTLSDK.class, "mLifeCycleManager", null);
        set(INTLSDK.class, "mIsPreRegisterLoaded", false);
        ((Map<?, ?>) get(Singleton.class, "sInstances")).clear();
        GoogleLifeCycleObserver.mActivityMessageQueue.clear();
        VKLifeCycleObserver.mActivityMessageQueue.clear();
        TwitterLifeCycleObserver.mActivityMessageQueue.clear();
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        set(INTLSDK.class, "mActivityCached", activity);
        set(INTLConfig.class, "sConfig", null);
        INTLConfig.setProjectID(activity.getPackageName());
        // Arguments are read as key and value pairs, so ("A","1","B","2") sets two keys, while an
        // odd count throws ArrayIndexOutOfBoundsException. Overrides go in before initialize so
        // that initialize sees them.
        for (int i = 0; i < config.length; i += 2) {
            config(config[i], config[i + 1]);
        }
        if (!INTLSDK.initialize(activity)) {
            throw new AssertionError("initialize failed");
        }
        return activity;
    }

    /** Puts Play services (or another app) on the device. */
    public static void install(String packageName) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        // Registers the package with Robolectric's package manager, so lookups by that name find
        // it.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static com.fenvitix.api.INTLBaseParams params(String seqId, int methodId, String extraJson) {
        com.fenvitix.api.INTLBaseParams params = new com.fenvitix.api.INTLBaseParams();
        params.seq_id_ = seqId;
        params.method_id_ = methodId;
        params.extra_json_ = extraJson;
        return params;
    }

    public static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs what the main looper holds, then waits up to 5 s for a result from another thread. */
    public static INTLResult await(int observerId, int count) throws InterruptedException {
        // 500 rounds of idling plus a 10 ms sleep give about 5 seconds. count is 1-based: count 2
        // returns the second result.
        for (int i = 0; i < 500; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            // results rescans every recorded call each time, so results seen by earlier awaits
            // still count; a test's second result on one observer needs count 2.
            if (results(observerId).size() >= count) {
                return results(observerId).get(count - 1);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no result " + count + " on observer " + observerId + " in " + INTLNative.calls);
    }

    /** Sets one INTLConfig.ini value for the rest of the test. */
    public static void config(String key, String value) throws Exception {
        // The lookup makes INTLConfig load sConfig first, so the Properties object exists before
        // the value is set in it.
        INTLConfig.getConfig(key, "");
        ((Properties) get(INTLConfig.class, "sConfig")).setProperty(key, value);
    }

    /** The results handed to the native core for one observer, in order. */
    public static java.util.ArrayList<INTLResult> results(int observerId) {
        java.util.ArrayList<INTLResult> found = new java.util.ArrayList<>();
        for (INTLNative.Call call : INTLNative.calls("onPluginRetCallback")) {
            // args[0] holds the observer id and args[1] the result.
            if ((Integer) call.args[0] == observerId) {
                found.add((INTLResult) call.args[1]);
            }
        }
        return found;
    }

    public static INTLResult last(int observerId) {
        List<INTLResult> found = results(observerId);
        // The message lists every recorded call, so a failure shows what was sent instead.
        if (found.isEmpty()) {
            throw new AssertionError("no result on observer " + observerId + " in " + INTLNative.calls);
        }
        return found.get(found.size() - 1);
    }

    /**
     * Reads a static field whatever its access modifier; null is passed as the instance, so only
     * static fields work.
     */
    static Object get(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Writes a static field the same way, for example clearing mLifeCycleManager to null.
     */
    static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
