/*
 * Robolectric tests of the badge path. UnityBridge.setBadge and channelInfo return JSON status
 * strings, and BadgeController picks a channel from the manufacturer set through ShadowBuild and
 * from the components the shadow PackageManager resolves. setUp clears the controller's static
 * instance so each test picks its channel again, gives UnityPlayer.currentActivity a live activity
 * for the context-free bridge calls, and clears the provider's answer. Broadcast channels are
 * checked through the intents recorded by the shadow Application. The provider channel is checked
 * through HuaweiLauncherProvider, whose static fields decide what call returns or throws and
 * record the extras it received.
 */
package com.ixtefen.game.badge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.List;

/** The badge job: the engine sets the app icon's badge through the channel of the device's maker. */
@RunWith(RobolectricTestRunner.class)
public class BadgeControllerTest {
    /**
     * The badge payloads name this activity as the component whose icon is badged.
     */
    static final String LAUNCHER = "com.garlavel.allstar.LauncherActivity";

    @Before
    public void setUp() throws Exception {
        // a new process: no channel chosen yet
        Field instance = BadgeController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        HuaweiLauncherProvider.answer = null;
    }

    /**
     * Registers one resolvable component for the action. With activity set, the intent carries
     * CATEGORY_HOME so the component matches a home-screen query; otherwise it answers the plain
     * action.
     */
    static void addReceiver(String action, String packageName, boolean activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Receiver";
        Intent intent = new Intent(action);
        if (activity) {
            intent.addCategory(Intent.CATEGORY_HOME);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Every broadcast sent through the application during this test, oldest first.
     */
    static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void xiaomiLauncherGetsTheCountBroadcast() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        // This maker plus a home activity in its launcher package selects the broadcast channel,
        // and homePackageList reports the resolved home packages.
        addReceiver(Intent.ACTION_MAIN, "com.miui.home", true);

        JSONObject status = new JSONObject(UnityBridge.setBadge(5));

        assertEquals(0, status.getInt("code"));
        assertEquals("Xiaomi", status.getString("channel"));
        assertEquals("[com.miui.home]", status.getString("homePackageList"));
        Intent sent = broadcasts().get(broadcasts().size() - 1);
        assertEquals("android.intent.action.APPLICATION_MESSAGE_UPDATE", sent.getAction());
        // The component extra is package/class: the test app's package followed by the launcher
        // activity's class name.
        assertEquals("com.garlavel.allstar.eu/" + LAUNCHER,
                sent.getStringExtra("android.intent.extra.update_application_component_name"));
        assertEquals("5", sent.getStringExtra("android.intent.extra.update_application_message_text"));
        assertEquals(1000, new JSONObject(UnityBridge.channelInfo()).getInt("code"));
    }

    @Test
    public void huaweiLauncherProviderGetsTheCall() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        // no launcher provider answers: the badge fails
        assertEquals(-1, new JSONObject(UnityBridge.setBadge(3)).getInt("code"));

        // Registering the provider under this authority lets the controller's call reach it; a
        // non-null answer gives code 0.
        Robolectric.setupContentProvider(HuaweiLauncherProvider.class, "com.huawei.android.launcher.settings");
        HuaweiLauncherProvider.answer = new Bundle();
        JSONObject status = new JSONObject(UnityBridge.setBadge(3));
        assertEquals(0, status.getInt("code"));
        assertEquals("huawei", status.getString("channel"));
        // The provider keeps extras only for the change_badge method, so these checks also confirm
        // which method was called.
        assertEquals(3, HuaweiLauncherProvider.extras.getInt("badgenumber"));
        assertEquals(LAUNCHER, HuaweiLauncherProvider.extras.getString("class"));

        HuaweiLauncherProvider.answer = null;
        // An exception thrown by the provider comes back as code -10 with its message under
        // "error".
        HuaweiLauncherProvider.failure = new SecurityException("caller not allowed");
        status = new JSONObject(UnityBridge.setBadge(3));
        HuaweiLauncherProvider.failure = null;
        assertEquals(-10, status.getInt("code"));
        assertEquals("caller not allowed", status.getString("error"));
    }

    @Test
    public void unknownMakerWithoutBadgeReceiverHasNoChannel() throws Exception {
        ShadowBuild.setManufacturer("Acme");

        JSONObject status = new JSONObject(UnityBridge.setBadge(2));

        // A maker with no matching receiver for the default action gets no channel: code -999 and
        // no broadcast at all.
        assertEquals(-999, status.getInt("code"));
        assertEquals("channel is null", status.getString("message"));
        assertEquals(0, broadcasts().size());
        assertEquals(1000, new JSONObject(UnityBridge.channelInfo()).getInt("code"));
    }

    @Test
    public void defaultBroadcastGoesToTheReceiversPackage() throws Exception {
        ShadowBuild.setManufacturer("Acme");
        // A non-home receiver for the default action selects the default channel, whose broadcast
        // is addressed to that receiver's package.
        addReceiver(BadgeChannel.DEFAULT_INTENT_ACTION, "com.acme.launcher", false);

        JSONObject status = new JSONObject(UnityBridge.setBadge(7));

        assertEquals(0, status.getInt("code"));
        assertEquals("default", status.getString("channel"));
        assertEquals(1, broadcasts().size());
        assertEquals("com.acme.launcher", broadcasts().get(0).getPackage());
        assertEquals(7, broadcasts().get(0).getIntExtra("badge_count", -1));
    }

    @Test
    public void appWithoutLauncherActivityReportsTheError() throws Exception {
        // A context reporting a package with no launcher activity, so no component name can be
        // resolved for it.
        Context otherApp = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.example.nolauncher";
            }
        };

        JSONObject info = new JSONObject(BadgeController.getInstance().getChannelInfo(otherApp));
        assertEquals(-1000, info.getInt("code"));
        assertEquals("componentName is null", info.getString("error"));
        // setBadge with that context fails with -10, the same code a provider exception produces.
        assertEquals(-10, new JSONObject(BadgeController.getInstance().setBadge(otherApp, 1)).getInt("code"));
    }

    /** The Huawei launcher's settings provider, as a device has it. */
    public static class HuaweiLauncherProvider extends ContentProvider {
        static Bundle answer;
        static Bundle extras;
        static RuntimeException failure;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // failure is checked first, so a test can make call throw without touching answer.
            if (failure != null) {
                throw failure;
            }
            // Any method other than change_badge leaves extras null.
            HuaweiLauncherProvider.extras = "change_badge".equals(method) ? extras : null;
            // A null answer makes the badge fail with code -1, as the Huawei test's first call
            // shows.
            return answer;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets Robolectric finish creating the provider.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
