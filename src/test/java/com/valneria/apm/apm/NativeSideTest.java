/*
 * Tests the Java code that the native monitor calls back into: metric lookup by id in
 * MetricCollector, SessionManager re-initialization and its initNativeSession call, GPU info from
 * EngineMetaInfoHandler with its Vulkan path and cache, capture of the current activity's surface,
 * and the logcat reader. Inputs go in through TApmNativeHelper's static fields (batteryTemp,
 * vulkanGpuInfo) and Robolectric shadows. Results are read back from the calls it records, which
 * setUp clears because they are static.
 */
package com.valneria.apm.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceView;

import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.portal.SessionManager;
import com.valneria.apm.utils.ActivityUtils;
import com.valneria.apm.utils.ScreenCapture;
import com.valneria.apm.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** What the native side of the performance monitor calls back into. */
@RunWith(RobolectricTestRunner.class)
public class NativeSideTest {
    private Application app;

    @Before
    public void setUp() {
        TApmNativeHelper.calls.clear();
        TApmNativeHelper.ccValues.clear();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void metricsAreAnsweredByTheirId() {
        MetricCollector metrics = MetricCollector.getInstance();
        MemoryMonitor.MemorySnapshot snapshot = new MemoryMonitor.MemorySnapshot();
        snapshot.pss = 204800;
        snapshot.swap = 10240;
        metrics.setMemoryInfo(snapshot);
        metrics.setVoltage(3850000);
        metrics.setCurrentNow(-450000);
        metrics.setCharging(2);
        TApmNativeHelper.batteryTemp = 345;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setIs5GHzBandSupported(true);

        // Worked values: pss 204800 / 1024 = 200 for id 1; swap 10240 / 1024 = 10 for id 9;
        // current -450000 gives 450 for id 2 (sign dropped, divided by 1000); voltage 3850000 /
        // 1000 = 3850 for id 3; charging state 2 gives 1 for id 4.
        assertEquals(200, metrics.getMetric(app, 1, true));
        assertEquals(10, metrics.getMetric(app, 9, true));
        assertEquals(450, metrics.getMetric(app, 2, true));
        assertEquals(3850, metrics.getMetric(app, 3, true));
        assertEquals(1, metrics.getMetric(app, 4, true));
        // A battery temperature of 345 gives 34, a division by 10 with the remainder dropped.
        assertEquals(34, metrics.getMetric(app, 5, true));
        TApmNativeHelper.batteryTemp = 0;       // unavailable: the last temperature stays
        assertEquals(34, metrics.getMetric(app, 5, true));
        assertEquals(1, metrics.getMetric(app, 8, true));
        // Both id 6 and the unknown id 99 answer -2 here.
        assertEquals(-2, metrics.getMetric(app, 6, true));
        assertEquals(-2, metrics.getMetric(app, 99, true));
        // not direct: sampled now, the cache is left as it was
        assertTrue(metrics.getMetric(app, 1, false) >= 0);
        assertEquals(204800, metrics.getPss());
    }

    @Test
    public void sessionKeepsItsDeviceIdAndTellsThePlatform() {
        SessionManager session = SessionManager.getInstance();
        // The first init passes engine "Unity" and true, the second "unreal" and false. The device
        // id survives while the session id changes, and argument index 5 goes from 0 to 8.
        session.init(app, "key", "https://127.0.0.1/upload", "2.1", 3, "Unity", true);
        String deviceId = session.getDeviceId();
        String sessionId = session.getSessionId();
        session.init(app, "key", "https://127.0.0.1/upload", "2.1", 3, "unreal", false);
        assertEquals(deviceId, session.getDeviceId());
        assertNotEquals(sessionId, session.getSessionId());

        List<List<Object>> sessions = TApmNativeHelper.callsOf("initNativeSession");
        List<Object> first = sessions.get(0);
        assertEquals("key", first.get(0));
        assertEquals("2.1", first.get(3));
        assertEquals(3, first.get(4));
        assertEquals(0, first.get(5));
        assertEquals("https://127.0.0.1/upload", first.get(8));
        assertEquals(sessionId, first.get(9));
        assertEquals(deviceId, first.get(10));
        // Index 14 carries the boolean passed last to init.
        assertEquals(true, first.get(14));
        assertEquals(8, sessions.get(1).get(5));
    }

    @Test
    public void gpuInfoComesFromTheEngineOrVulkanAndIsCached() {
        // For a Unity engine, the renderer comes straight from the engine's values, and "OpenGL ES
        // 3.2" makes isOpenGLES true.
        EngineMetaInfoHandler.initialize(EngineMetaInfoHandler.EngineType.Unity, "unity", 2, "ARM", "Mali-G78", "OpenGL ES 3.2", 0, 1, 8, 1, 0);
        assertEquals("Mali-G78", EngineMetaInfoHandler.getGpuInfo(app, false).getRender());
        assertTrue(EngineMetaInfoHandler.getInstance().isOpenGLES());

        TApmNativeHelper.vulkanGpuInfo = new EngineMetaInfoHandler.GpuInfo("Qualcomm", "Adreno 740", "Vulkan 1.3");
        EngineMetaInfoHandler.initialize(EngineMetaInfoHandler.EngineType.UnKnow, "NA", 0, "NA", "NA", "NA", 0, 0, 0, 0, 0);
        // With true, only a cached value is used, and none exists yet, so "NA" comes back. The
        // false call below fetches the Vulkan info and caches it, and a later initialize does not
        // clear that cache.
        assertEquals("NA", EngineMetaInfoHandler.getGpuInfo(app, true).getVendor());   // nothing cached yet
        assertEquals("Adreno 740", EngineMetaInfoHandler.getGpuInfo(app, false).getRender());
        EngineMetaInfoHandler.initialize(EngineMetaInfoHandler.EngineType.UnKnow, "NA", 0, "NA", "NA", "NA", 0, 0, 0, 0, 0);
        assertEquals("Qualcomm", EngineMetaInfoHandler.getGpuInfo(app, true).getVendor());
        // Resets the static Vulkan answer so later tests do not see this GPU.
        TApmNativeHelper.vulkanGpuInfo = new EngineMetaInfoHandler.GpuInfo("NA", "NA", "NA");
    }

    @Test
    public void nextFrameOfTheCurrentActivitysSurfaceIsSavedAsJpeg() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new SurfaceView(activity));
        // Runs the main looper's pending tasks so the activity is tracked as the current one
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity, ActivityUtils.getCurrentActivity());
        assertEquals(Activity.class.getName(), ActivityUtils.getCurrentActivityName());

        ScreenCapture.captureNextFrame(80, 2);
        // Polls up to 200 times, 10 ms apart with the main looper idled each time, so capture work
        // posted to the looper can finish.
        for (int i = 0; i < 200 && TApmNativeHelper.callsOf("saveScreenCapturePng").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        byte[] jpeg = (byte[]) TApmNativeHelper.callsOf("saveScreenCapturePng").get(0).get(0);
        // FF D8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    /**
     * The timeout ends the test if reading the log blocks.
     */
    @Test(timeout = 20000)
    public void logcatDumpKeepsTheNewestCharacters() {
        // A positive limit keeps the last 100 characters, so the text ends with the newest line; 0
        // returns the whole 300-line log from its first line.
        String last = Utils.readLogcatContent(100);
        assertEquals(100, last.length());
        assertTrue(last.endsWith("Game: line 300\n"));
        String all = Utils.readLogcatContent(0);   // no limit
        assertTrue(all.startsWith("12-16 08:00:00.000  1000  1000 I Game: line 1\n"));
        assertEquals(300, all.split("\n").length);
    }
}
