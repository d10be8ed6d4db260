/*
 * Tests the Facebook and Firebase analytics channels, each obtained through INTLModules. Events,
 * revenue, consent and ids must reach the recorded SDK calls. Deferred deep links must reach the
 * native core as receiveDeepLink calls. setUp starts a fresh SDK and clears the recorded Facebook
 * events, so each test counts from zero.
 */
package com.fenvitix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.fenvitix.Sdk;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.tools.INTLModules;
import com.fenvitix.tools.INTLNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/** Job 2: analytics events, revenue, consent and ids to Facebook and Firebase; deferred links. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Sdk.start();
        // Cleared after start, so events logged during startup are not counted.
        AppEventsLogger.events.clear();
    }

    private static AnalyticsInterface channel(String name) {
        // Channels are looked up by full class name; "Facebook" gives
        // com.fenvitix.analytics.FacebookAnalytics.
        return (AnalyticsInterface) INTLModules.getInstance().getChannelInstance(AnalyticsInterface.class,
                "com.fenvitix.analytics." + name + "Analytics");
    }

    @Test
    public void facebookReportsEventsRevenueAndTheDeferredLink() {
        Bundle args = new Bundle();
        args.putString("campaign", "spring");
        // Set before init, so the channel finds a deferred link when it starts.
        AppLinkData.deferred = new AppLinkData(Uri.parse("game://gift?id=3"), args);
        AnalyticsInterface facebook = channel("Facebook");
        facebook.init();

        HashMap<String, String> params = new HashMap<>();
        params.put("level", "12");
        params.put("secret", "x");
        // The JSON lists keys to leave out, so "secret" must not be sent.
        facebook.reportEvent("s1", "level_up", params, "{\"block_keys\":[\"secret\"]}");
        facebook.reportRevenue("s2", "buy", "USD", "9.99", null, "");
        facebook.reportEvent("s3", "", params, ""); // no name: dropped

        List<AppEventsLogger.Event> events = AppEventsLogger.events;
        // Three events: one logged by init, the named event and the revenue; the event without a
        // name is not among them.
        assertEquals(3, events.size());
        assertEquals("channel_start", events.get(0).name);
        assertEquals("level_up", events.get(1).name);
        assertEquals("12", events.get(1).params.getString("level"));
        assertNull(events.get(1).params.getString("secret"));
        // Each event is expected to carry the SDK's UUID under xwid.
        assertEquals(com.fenvitix.tools.IT.getUUId(), events.get(1).params.getString("xwid"));
        assertEquals("USD", events.get(2).params.getString("fb_currency"));
        // The amount arrives as the string "9.99" and is sent as the double 9.99.
        assertEquals(9.99, events.get(2).params.getDouble("_valueToSum"), 0);
        assertTrue(facebook.getUAID().startsWith("XZ"));
        // Two calls must return the same UAID, so it is kept rather than made anew on each call.
        assertEquals(facebook.getUAID(), facebook.getUAID());

        INTLNative.Call link = INTLNative.calls("receiveDeepLink").get(0);
        assertEquals("game://gift?id=3", link.args[0]);
        assertEquals("Facebook", link.args[1]);
        // The link's extras bundle is sent as JSON.
        assertEquals("{\"campaign\":\"spring\"}", link.args[3]);
        // The field is static and would otherwise carry into other tests.
        AppLinkData.deferred = null;
    }

    @Test
    public void firebaseCallsBeforeInitAreDroppedNotThrown() {
        // With no service instance, the calls must return null or do nothing instead of throwing.
        FirebaseAnalytics.mFirebaseAnalytics = null;
        FirebaseAnalytics firebase = (FirebaseAnalytics) channel("Firebase");
        firebase.setConsent("{\"ad_storage\":\"denied\"}");
        assertNull(firebase.getInstanceID("s1"));
    }

    @Test
    public void firebaseReportsEventsConsentIdsAndTheDeferredLink() {
        FirebaseAnalytics firebase = (FirebaseAnalytics) channel("Firebase");
        firebase.init();
        com.google.firebase.analytics.FirebaseAnalytics service = FirebaseAnalytics.mFirebaseAnalytics;
        service.events.clear();
        // Right after init the id is not there yet; it arrives only once the main looper runs.
        assertNull(firebase.getInstanceID("s0")); // the id comes with the main looper
        shadowOf(Looper.getMainLooper()).idle();

        // A null name falls back to "default_event".
        firebase.reportEvent("s1", null, null, ""); // no name: sent as the default event
        firebase.reportRevenue("s2", "buy", "EUR", "4.5", new HashMap<String, String>(), "");
        firebase.setConsent("{\"ad_storage\":\"denied\",\"analytics_storage\":\"granted\",\"other\":\"denied\"}");

        assertEquals("default_event", service.events.get(0)[0]);
        Bundle revenue = (Bundle) service.events.get(1)[1];
        assertEquals("EUR", revenue.getString("currency"));
        assertEquals(4.5, revenue.getDouble("value"), 0);
        // Only the known consent types are passed on, upper-cased; "other" is dropped.
        assertEquals("{AD_STORAGE=DENIED, ANALYTICS_STORAGE=GRANTED}", service.consent.toString());
        String uaid = firebase.getUAID();
        // The UAID joins the instance id and the installation id with a comma.
        assertEquals(firebase.getInstanceID("s3") + "," + firebase.getInstallationID("s4"), uaid);

        // Writing the preference is expected to deliver the deferred link, with no further call by
        // the test; commit writes it at once.
        activity.getSharedPreferences("google.analytics.deferred.deeplink.prefs", 0).edit()
                .putString("deeplink", "game://event?id=9").commit();
        INTLNative.Call link = INTLNative.calls("receiveDeepLink").get(0);
        assertEquals("game://event?id=9", link.args[0]);
        assertEquals("Firebase", link.args[1]);
    }
}
