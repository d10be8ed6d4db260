/*
 * Robolectric tests of BadgeFirebaseMessagingService and AOVPushHandle. deliver starts the service
 * once per push with a messaging-event intent that carries a push_extra_json_str payload and
 * notification keys. setUp selects the broadcast badge channel through the manufacturer string and
 * resets the controller singleton and the static advertising id. badge() reads the count from the
 * newest broadcast, and notifications() reads the count in the shadow NotificationManager. The
 * A/B-test cases first set the process to cached importance, because a push handled in the
 * foreground leaves the stored A/B data alone.
 */
package com.ixtefen.game.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.ixtefen.game.badge.tencent.BadgeFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.Collections;

/** The push jobs: the system delivers a push, the handler sets the badge and runs the A/B test. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Field instance = BadgeController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Xiaomi");
        // The static id outlives a test, and null leaves the handler without an advertising id
        // unless a test sets one.
        AdvertisingIdClient.advertisingId = null;
    }

    /** The system starts the push service with one delivered message. */
    private void deliver(String pushExtra) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        intent.putExtra("push_extra_json_str", pushExtra);
        // With these keys the service builds a notification, which notifications() then counts.
        intent.putExtra("gcm.n.e", "1");
        intent.putExtra("gcm.n.title", "Allstar");
        // Each push creates a new service instance and handles one start command.
        Robolectric.buildService(BadgeFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    private String badge() {
        // Only the newest broadcast counts, so badge values from earlier pushes are ignored.
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        return last.getStringExtra("android.intent.extra.update_application_message_text");
    }

    private void setInBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    @Test
    public void pushSetsTheBadgeAndShowTypeOneHidesTheNotification() {
        // pushData given as an object with showType 2 sets the badge and shows one notification.
        deliver("{\"pushData\":{\"badge\":\"4\",\"showType\":\"2\"}}");
        assertEquals("4", badge());
        assertEquals(1, notifications());

        // pushData may also arrive as a JSON string; with showType 1 the badge becomes 2 but no
        // notification is added, so the count stays 1.
        deliver("{\"pushData\":\"{\\\"badge\\\":\\\"2\\\",\\\"showType\\\":\\\"1\\\"}\"}");
        assertEquals("2", badge());
        assertEquals(1, notifications());
    }

    @Test
    public void abTestCountsTheTargetedPushesOfTheDayInTheBackground() throws Exception {
        AdvertisingIdClient.advertisingId = "ad-1234";
        // The condition is a regular expression matched against the uuid: "^ad-1" matches
        // "ad-1234".
        String push = "{\"PushABTest\":{\"condition\":\"^ad-1\"}}";
        // in the foreground the A/B test is left alone
        deliver(push);
        // Nothing is stored for a foreground push, so the stored data reads as "".
        assertEquals("", AOVPushHandle.getPushABTestData(app));

        setInBackground();
        deliver(push);
        deliver(push);
        // Two targeted background pushes give unreadCount 2 and badge 2, and three notifications
        // in total counting the foreground push.
        assertEquals("2", badge());
        assertEquals(3, notifications());
        JSONObject data = new JSONObject(AOVPushHandle.getPushABTestData(app));
        assertEquals(2, data.getInt("unreadCount"));
        assertEquals("ad-1234", data.getString("uuid"));

        // "^zz" does not match, so no notification is added and unreadCount goes back to 0 with
        // isTarget false.
        deliver("{\"PushABTest\":{\"condition\":\"^zz\"}}");
        assertEquals(3, notifications());
        data = new JSONObject(AOVPushHandle.getPushABTestData(app));
        assertEquals(0, data.getInt("unreadCount"));
        assertEquals(false, data.getBoolean("isTarget"));
    }

    @Test
    public void withoutAdvertisingIdTheAbTestUsesOneStoredUuid() throws Exception {
        setInBackground();
        // "^$" matches only an empty string, so this push misses, yet it still makes the handler
        // create and store a 36-character uuid.
        deliver("{\"PushABTest\":{\"condition\":\"^$\"}}");
        String uuid = new JSONObject(AOVPushHandle.getPushABTestData(app)).getString("uuid");
        assertEquals(36, uuid.length());

        // The second push is anchored to the stored uuid, which matches because the same uuid is
        // reused, so it counts as the first targeted push and sets badge 1.
        deliver("{\"PushABTest\":{\"condition\":\"^" + uuid + "$\"}}");
        JSONObject data = new JSONObject(AOVPushHandle.getPushABTestData(app));
        assertEquals(uuid, data.getString("uuid"));
        assertTrue(data.getBoolean("isTarget"));
        assertEquals("1", badge());
    }

    @Test
    public void cleaningTheStoredAbTestDataClearsTheBadge() throws Exception {
        setInBackground();
        AdvertisingIdClient.advertisingId = "ad-1234";
        // Without anchors the condition matches "ad" anywhere in the id.
        deliver("{\"PushABTest\":{\"condition\":\"ad\"}}");
        assertEquals(1, new JSONObject(AOVPushHandle.getPushABTestData(app)).getInt("unreadCount"));

        // Cleaning removes the stored data and broadcasts an empty badge text.
        AOVPushHandle.CleanPushABTestData(app);

        assertEquals("", AOVPushHandle.getPushABTestData(app));
        assertEquals("", badge());
    }
}
