/*
 * Exercises GSDKPlatform's static entry points the way the Unity engine calls them. GSDKCore
 * records each core call as a string in calls, BeaconUserAction records reported events, and
 * GSDKJniApi records foreground changes. setUp clears the static initSuccess flag by reflection
 * and empties those recorders and UnityPlayer.currentActivity. It then installs observers that
 * collect start results, kartin results and log lines. All of this state is static, so the
 * index-based assertions rely on setUp emptying it first. Some work runs on the main looper or on
 * other threads, so tests idle the looper or poll with a deadline.
 */
package com.tencent.mna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.mna.api.GSDKJniApi;
import com.tencent.mna.jni.Speed;
import com.tencent.mna.utils.BeaconUserAction;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The speed-test SDK as the game engine calls it; results reach the game's observer. */
@RunWith(RobolectricTestRunner.class)
public class GSDKPlatformTest {
    private final List<StartSpeedRet> starts = new ArrayList<StartSpeedRet>();
    private final List<KartinRet> kartins = new ArrayList<KartinRet>();
    private final List<String> logs = new ArrayList<String>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // process-wide state that a new process would start without
        Field init = GSDKPlatform.class.getDeclaredField("initSuccess");
        init.setAccessible(true);
        init.setBoolean(null, false);
        GSDKCore.getInstance().calls.clear();
        BeaconUserAction.events.clear();
        GSDKJniApi.foregroundChanges.clear();
        UnityPlayer.currentActivity = null;

        // The activity is built here but not set as UnityPlayer.currentActivity. Each test decides
        // whether the engine has one.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GSDKPlatform.GSDKSetObserver(new GSDKObserver() {
            @Override
            public void OnStartSpeedNotify(StartSpeedRet ret) {
                starts.add(ret);
            }

            @Override
            public void OnQueryKartinNotify(KartinRet ret) {
                kartins.add(ret);
            }
        });
        GSDKPlatform.GSDKSetLogObserver(logs::add);
    }

    @Test
    public void callsBeforeInitReportFailures() {
        // Without an engine activity, init does not run. Every later call then gets its failure
        // value: start flag -7, kartin flag -3, no speed info, SO version 0, no core calls, and
        // battery -1 and not charging.
        GSDKPlatform.GSDKInit("app1", false);   // no engine activity yet: nothing happens
        GSDKPlatform.GSDKStartSpeed("game.example", 8000, 0, "", 1, 0, 10);
        assertEquals(1, starts.size());
        assertEquals(-7, starts.get(0).flag);
        assertEquals("game.example", starts.get(0).domain);
        GSDKPlatform.GSDKQueryKartin2("lobby", 5);
        assertEquals(-3, kartins.get(0).flag);
        assertEquals("lobby", kartins.get(0).tag);
        assertNull(GSDKPlatform.GSDKGetSpeedInfo("game.example", 8000));
        assertEquals(0, GSDKPlatform.GSDKGetSOVersion());
        GSDKPlatform.GSDKStopMNA("game.example", 8000);
        assertTrue(GSDKCore.getInstance().calls.isEmpty());
        assertArrayEquals(new int[]{-1, 0}, GSDKPlatform.GSDKGetBatteryLevelAndCharging());
        assertEquals(-1, GSDKPlatform.GSDKGetBatteryLevel());
    }

    @Test
    public void speedTestRunsFromTheEngineInit() throws Exception {
        UnityPlayer.currentActivity = activity;
        // Init is posted to the main looper. Idling runs it, and only after that is calls[0] "init
        // app1".
        GSDKPlatform.GSDKInit("app1", false, 2, true, false, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("init app1", GSDKCore.getInstance().calls.get(0));
        assertTrue(logs.contains("GSDKInit init success"));
        // calls stays at one entry, so app2 never reaches the core.
        GSDKPlatform.GSDKInit("app2", false);   // a second init is ignored
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, GSDKCore.getInstance().calls.size());

        GSDKPlatform.GSDKSetUserName(1, "open1");
        assertEquals("open1", GSDKPlatform.GSDKGetUserName());
        // The last argument, "pvp7", comes back as pvpid in the end event below. Right after a
        // start, sStartTime equals sOrigTime and sEndTime is still 0 until the test ends.
        GSDKPlatform.GSDKStartSpeed("game.example", 8000, 0, "", 1, 1, 10, "pvp7");
        assertEquals(0, starts.get(0).flag);
        assertEquals(1, GSDKPlatform.sReserved);
        assertEquals(1, GSDKPlatform.GSDKGetSpeedFlag());
        assertEquals(GSDKPlatform.sOrigTime, GSDKPlatform.sStartTime);
        assertEquals(0, GSDKPlatform.sEndTime);
        // the start ends an earlier test on the same server first
        assertEquals("end game.example:8000", GSDKCore.getInstance().calls.get(1));
        assertEquals("start game.example:8000", GSDKCore.getInstance().calls.get(2));

        SpeedInfo info = new SpeedInfo(42, 1);
        // GSDKGetSpeedInfo returns the exact object held in Speed.speedInfo.
        Speed.speedInfo = info;
        assertSame(info, GSDKPlatform.GSDKGetSpeedInfo("game.example", 8000));
        GSDKPlatform.GSDKQueryKartin("battle");
        assertEquals(0, kartins.get(0).flag);
        assertEquals("kartin battle 0", GSDKCore.getInstance().calls.get(3));

        // Stopping records a reconnect for the same host and port, not an end.
        GSDKPlatform.GSDKStopMNA("game.example", 8000);
        assertEquals("reconnect game.example:8000", GSDKCore.getInstance().calls.get(4));

        // Each of these two calls adds one entry to foregroundChanges. That is why two entries are
        // counted before the activity test below.
        GSDKPlatform.GSDKGoBack();
        assertFalse(GSDKJniApi.isOnForeground);
        GSDKPlatform.GSDKGoFront();
        assertTrue(GSDKJniApi.isOnForeground);

        GSDKJniApi.sKartinReasonList.put("jitter", 2);
        // The reason map in sKartinReasonList is returned as JSON. Ending also clears sReserved
        // and sets sEndTime.
        assertEquals("{\"jitter\":2}", GSDKPlatform.GSDKEndSpeed2("game.example", 8000));
        assertEquals("end game.example:8000", GSDKCore.getInstance().calls.get(5));
        assertEquals(0, GSDKPlatform.sReserved);
        assertTrue(GSDKPlatform.sEndTime > 0);
        Object[] event = BeaconUserAction.events.get(0);
        assertEquals("mna_end_p", event[0]);
        assertEquals("pvp7", ((Map<?, ?>) event[1]).get("pvpid"));
        // openid comes from GSDKSetUserName earlier in this test.
        assertEquals("open1", ((Map<?, ?>) event[1]).get("openid"));

        // the game's bandwidth measure is reported, its start time last in the task's order
        GSDKPlatform.SetBandwidth("t0", "t1", "100", "800");
        // SetBandwidth reports from another thread. The loop waits up to two seconds for the
        // second event before reading it.
        long end = System.currentTimeMillis() + 2000;
        while (BeaconUserAction.events.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Map<?, ?> bandwidth = (Map<?, ?>) BeaconUserAction.events.get(1)[1];
        assertEquals("t0", bandwidth.get("starttime"));
        assertEquals("t1", bandwidth.get("endtime"));
        assertEquals("800", bandwidth.get("downlink"));

        // the exit handler tells the engine when the game's activity finishes
        assertEquals(2, GSDKJniApi.foregroundChanges.size());
        // Finishing and destroying another engine activity adds a third entry, false, through the
        // exit handler.
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        game.get().finish();
        game.destroy();
        assertEquals(3, GSDKJniApi.foregroundChanges.size());
        assertFalse(GSDKJniApi.foregroundChanges.get(2));
    }

    @Test
    public void pausedTimeIsLeftOutOfTheBattleTime() throws Exception {
        // This overload takes the activity directly, so UnityPlayer.currentActivity is not needed.
        GSDKPlatform.GSDKInit(activity, "app1", false, 0, true);
        GSDKPlatform.GSDKStartSpeed("game.example", 8000, 0, "", 1, 0, 10);
        long start = GSDKPlatform.sStartTime;
        GSDKPlatform.GSDKPauseBattle();
        // The looper clock advances three seconds while paused. On resume sStartTime moves forward
        // by the paused time and sOrigTime keeps the first start. Resume applies the change later,
        // so the loop polls until sStartTime moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        GSDKPlatform.GSDKResumeBattle();
        long end = System.currentTimeMillis() + 2000;
        while (GSDKPlatform.sStartTime == start && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(3000, GSDKPlatform.sStartTime - start);
        assertEquals(start, GSDKPlatform.sOrigTime);
    }

    @Test
    public void batteryAndWifiHelper() {
        // Level 30 on a scale of 60 gives 30 * 100 / 60 = 50 percent. The charging status gives 1.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30)
                .putExtra(BatteryManager.EXTRA_SCALE, 60)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // With currentActivity null, the first test gets -1 and 0 from the same calls.
        UnityPlayer.currentActivity = activity;
        assertArrayEquals(new int[]{50, 1}, GSDKPlatform.GSDKGetBatteryLevelAndCharging());
        assertEquals(50, GSDKPlatform.GSDKGetBatteryLevel());

        // A return of 0 means the Wi-Fi settings screen was started. The beacon event records that
        // return as callret "0" along with the caller's tag.
        assertEquals(0, GSDKPlatform.GSDKStartWifiActivity("menu"));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        Object[] event = BeaconUserAction.events.get(0);
        assertEquals(BeaconUserAction.WIFISDK_REPORT_EVENT_NAME, event[0]);
        assertEquals("0", ((Map<?, ?>) event[1]).get("callret"));
        assertEquals("menu", ((Map<?, ?>) event[1]).get("tag"));
    }
}
