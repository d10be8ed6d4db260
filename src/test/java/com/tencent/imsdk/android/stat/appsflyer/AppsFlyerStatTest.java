/*
 * Checks AppsFlyerStat and ExtendAppsFlyer against the AppsFlyerLib singleton, whose public fields
 * record the dev key, the tracked application, the project number, the user id, the debug flag and
 * the logged events. setUp resets the key, the application and the events because the singleton
 * outlives each test. Settings come from app metadata, and the customer user id comes from a login
 * record written to the login preferences.
 */
package com.tencent.imsdk.android.stat.appsflyer;

import static com.tencent.imsdk.LocalServer.setMetaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.tencent.imsdk.android.api.config.IMSDKConfig;
import com.tencent.imsdk.android.base.IMDSKDB4Login;
import com.tencent.imsdk.android.base.stat.IMSDKStatEventParams;
import com.tencent.imsdk.statics.appsflyer.ExtendAppsFlyer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** AppsFlyer: tracking starts with the settings and the login, events and purchases are reported. */
@RunWith(RobolectricTestRunner.class)
public class AppsFlyerStatTest {
    private Activity activity;
    private final AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IMSDKConfig.initialize(activity);
        // Cleared so a later assert on the key or application shows what this test's construction
        // set, not a value left by an earlier one.
        appsFlyer.devKey = null;
        appsFlyer.trackingApplication = null;
        appsFlyer.events.clear();
    }

    @Test
    public void statStartsTrackingAndReportsEventsAndPurchases() {
        setMetaData("IMSDK_APPSFLYER_KEY", "af-key");
        setMetaData("IMSDK_GCM_PROJECT_NUM", "1234");
        activity.getSharedPreferences(IMDSKDB4Login.DB_NAME, Context.MODE_PRIVATE).edit().putString("5",
                "{\"imsdkRetCode\":1,\"openId\":\"p-9\",\"channelId\":5,\"tokenExpireTime\":" + (System.currentTimeMillis() / 1000 + 60) + "}").commit();
        // Building the stat with an activity starts tracking at once: the key, the application,
        // the project number and the open id p-9 from the login record all reach the library.
        AppsFlyerStat stat = new AppsFlyerStat(activity);
        assertEquals("af-key", appsFlyer.devKey);
        assertSame(activity.getApplication(), appsFlyer.trackingApplication);
        assertEquals("1234", appsFlyer.gcmProjectNumber);
        assertEquals("p-9", appsFlyer.customerUserId);

        IMSDKStatEventParams event = new IMSDKStatEventParams();
        event.eventName = "level_up";
        event.extraParams = Collections.singletonMap("level", "3");
        stat.reportEvent("eventReport", event);
        IMSDKStatEventParams purchase = new IMSDKStatEventParams();
        purchase.expense = 4.99;
        purchase.currencyCode = "USD";
        stat.reportEvent("purchaseReport", purchase);
        // An unknown report name logs nothing, so only two events are recorded.
        stat.reportEvent("unknownReport", purchase);

        assertEquals(2, appsFlyer.events.size());
        assertEquals("level_up", appsFlyer.events.get(0).name);
        assertEquals("3", appsFlyer.events.get(0).values.get("level"));
        assertEquals("af_purchase", appsFlyer.events.get(1).name);
        // A purchase is logged as af_purchase, with expense as af_price, currency as af_currency
        // and af_quantity set to 1.
        assertEquals(4.99, appsFlyer.events.get(1).values.get("af_price"));
        assertEquals("USD", appsFlyer.events.get(1).values.get("af_currency"));
        assertEquals(1, appsFlyer.events.get(1).values.get("af_quantity"));

        // tracking needs an activity: with another context it is not started
        appsFlyer.devKey = null;
        // Built with the application context rather than an activity, the stat leaves the cleared
        // key at null.
        new AppsFlyerStat(activity.getApplicationContext());
        assertNull(appsFlyer.devKey);
    }

    @Test
    public void olderStartReadsItsOwnSettings() {
        // The older entry point reads DEVKEY_APPSFLYER and GCM_PROJECT_NUM, not the IMSDK_
        // prefixed keys.
        setMetaData("DEVKEY_APPSFLYER", "old-key");
        setMetaData("GCM_PROJECT_NUM", "77");
        // IS_DEBUG is put straight into the package's metadata as a boolean; the old start turns
        // it into debugLog true.
        org.robolectric.Shadows.shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("IS_DEBUG", true);
        ExtendAppsFlyer.onCreate(activity);
        assertEquals("old-key", appsFlyer.devKey);
        assertEquals("77", appsFlyer.gcmProjectNumber);
        assertTrue(appsFlyer.debugLog);
    }
}
