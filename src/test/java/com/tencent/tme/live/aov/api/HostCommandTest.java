/*
 * Checks both directions between the game and the SDK service. TMELiveSDKManager.sendCommand
 * carries game commands to SDKProcessService, and HostBridge calls come back to Unity's game
 * object. setUp clears the HostAPIWrapper singleton by reflection, empties UnityPlayer's activity
 * and sent messages, and registers a live service binder with the shadow application so
 * bindService connects to it. Commands sent before the connection are queued and return 0. Once
 * bound, sendCommand returns the service's own code: 1 for an unknown or empty command and 999 for
 * unparsable data. Without any context it returns 402.
 */
package com.tencent.tme.live.aov.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.tme.live.bridge.HostBridge;
import com.tencent.tme.live.config.AppConfig;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** Jobs 1 and 2: the game's commands reach the SDK service, and the SDK's callbacks reach the game. */
@RunWith(RobolectricTestRunner.class)
public class HostCommandTest {
    /**
     * LiveObj and OnLive are where HostBridge callbacks are sent. openid and language end up in
     * AppConfig.gameBean.
     */
    static final String INIT = "{\"gameCallObjName\":\"LiveObj\",\"gameCallObjMethod\":\"OnLive\","
            + "\"regionid\":\"3\",\"openid\":\"u1\",\"language\":2}";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // a new process: no wrapper yet, the system binds the manifest's service
        Field instance = HostAPIWrapper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        UnityPlayer.currentActivity = null;
        UnityPlayer.sentMessages.clear();
        app = RuntimeEnvironment.getApplication();
        // The binder comes from a real service instance, so bound calls run the service's command
        // handling.
        IBinder binder = Robolectric.setupService(SDKProcessService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SDKProcessService.class), binder);
    }

    @Test
    public void commandsAreQueuedUntilTheServiceIsBoundThenOpenTheScreen() {
        TMELiveSDKManager.setContext(app);
        // before the binder is alive both commands are queued; init goes first when it connects
        assertEquals(0, TMELiveSDKManager.sendCommand("launchLivePanel", "{}"));
        assertEquals(0, TMELiveSDKManager.sendCommand("initOrUpdate", INIT));
        // Idling delivers the connection. The queued init runs first although it was sent second,
        // so gameBean is filled before the panel launch.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("u1", AppConfig.gameBean.openId);
        assertEquals(2, AppConfig.gameBean.language);
        // The panel is launched with a delay. No activity starts until the looper advances a
        // further 300 ms.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.tme.live.aov.activities.TMELiveActivity", screen.getComponent().getClassName());

        // bound now: the service answers directly
        assertEquals(1, TMELiveSDKManager.sendCommand("noSuchCommand", "{}"));
        assertEquals(1, TMELiveSDKManager.sendCommand("", "{}"));
        assertEquals(999, TMELiveSDKManager.sendCommand("launchLivePanel", "{not json"));
        assertEquals(999, TMELiveSDKManager.sendCommand("initOrUpdate", "[]"));
    }

    @Test
    public void withoutAContextNothingIsSent() {
        // TMESLiveSDKManager returns 402 here, because setUp leaves no context set and no engine
        // activity.
        assertEquals(402, TMESLiveSDKManager.sendCommand("initOrUpdate", INIT));
    }

    @Test
    public void callbacksReachTheGameObjectThatInitNamed() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).create().get();
        UnityPlayer.currentActivity = game;   // the engine's activity, no setContext
        // With no setContext call, UnityPlayer.currentActivity serves as the context for sending.
        TMELiveSDKManager.sendCommand("initOrUpdate", INIT);
        shadowOf(Looper.getMainLooper()).idle();

        // Only callHostEngine is forwarded. Its JSON becomes the message to LiveObj.OnLive, and
        // the somethingElse call sends nothing.
        HostBridge.getInstance().call("callHostEngine", new JSONObject().put("event", "quitCallback").put("result", "0"));
        HostBridge.getInstance().call("somethingElse", new JSONObject());
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertArrayEquals(new String[]{"LiveObj", "OnLive", "{\"event\":\"quitCallback\",\"result\":\"0\"}"},
                UnityPlayer.sentMessages.get(0));
    }
}
