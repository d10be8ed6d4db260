/*
 * Forwards analytics calls to Firebase Analytics, passes consent choices on to Firebase, and
 * listens for a Firebase deferred deep link. init must run first: it stores the Firebase instance
 * in the static mFirebaseAnalytics, which reportEvent, reportRevenue, setConsent and the instance
 * ID fetch all check before use, then starts the two ID fetches, registers the deep link listener,
 * reports the plugin and optionally logs channel_start. The instance ID and installation ID arrive
 * on task callbacks and are cached in fields, so getInstanceID, getInstallationID and getUAID
 * return whatever has arrived so far.
 */
package com.fenvitix.analytics;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.deeplink.INTLDeepLink;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalytics implements AnalyticsInterface {
    /**
     * Used in place of an empty or null event name, so such events are still logged under this
     * name.
     */
    private static final String DEFAULT_EVENT_NAME = "default_event";
    /**
     * Static, so every instance of this class shares it; init assigns it, and until then reports
     * and consent calls are dropped with an error log.
     */
    public static com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Both IDs are filled by the async fetches below and stay null until the matching task
     * succeeds.
     */
    private String mInstallationId;
    private String mInstanceId;
    private SharedPreferences mPreference;
    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly; a listener
     * referenced nowhere else could be collected before it fires.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mDeepLinkListener;

    /**
     * getActivity() must be non-null here or getApplicationContext throws. The instance is stored
     * before getInstanceIdAsync, which returns early when it is null.
     */
    public void init() {
        INTLLog.i("Firebase Report init start");
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(INTLSDK.getActivity().getApplicationContext());
        getInstanceIdAsync();
        getInstallationIdAsync();
        fetchDeferredDeepLink();
        IT.reportPlugin("INTLFirebase", "21.0.0", "Firebase", "22.2.0", "");
        if (INTLConfig.getConfig("ANALYTICS_CHANNEL_START_ENABLE", true)) {
            INTLLog.i("[AnalyticsFirebase]: " + "channel start invoked");
            reportEvent(IT.createSequenceId(), "channel_start", null, "");
        }
    }

    public void onLoginNotify(INTLAuthResult authResult) {
    }

    public void onLogoutNotify() {
    }

    /**
     * An empty name is not rejected here but replaced with default_event. The bundle is built even
     * when mFirebaseAnalytics is null and is then discarded with an error log.
     */
    public void reportEvent(String sequenceId, String event, HashMap<String, String> params, String extraJson) {
        INTLLog.i("[" + sequenceId + "] reportEvent eventName : " + event + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);
        if (!EmptyUtils.isNonEmpty(event)) {
            INTLLog.e("eventName is null");
            event = DEFAULT_EVENT_NAME;
        }
        Bundle bundle = new Bundle();
        String xwid = IT.getUUId();
        // xwid is put first, so a caller param with the key xwid overrides it.
        bundle.putString("xwid", xwid);
        INTLLog.i("[ seqID=" + sequenceId + " ] xwid=" + xwid);
        if (params != null) {
            params.entrySet().iterator();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        if (mFirebaseAnalytics == null) {
            INTLLog.e("Firebase cannot reportEvent, init first please");
        } else {
            mFirebaseAnalytics.logEvent(event, bundle);
        }
    }

    /**
     * Logs an ordinary Firebase event whose bundle also carries currency and value keys.
     */
    public void reportRevenue(String sequenceId, String event, String currencyCode, String realPrice, HashMap<String, String> params, String extraJson) {
        INTLLog.i("[" + sequenceId + "] reportRevenue eventName : " + event + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);
        if (!EmptyUtils.isNonEmpty(event)) {
            INTLLog.e("eventName is null");
            event = DEFAULT_EVENT_NAME;
        }
        Bundle bundle = new Bundle();
        String xwid = IT.getUUId();
        bundle.putString("xwid", xwid);
        INTLLog.i("[ seqID=" + sequenceId + " ] xwid=" + xwid);
        if (params != null) {
            params.entrySet().iterator();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        // Set after the caller params, so these two keys win over caller entries of the same name.
        // For example "9.99" with "EUR" gives currency=EUR and value=9.99; a null or non-numeric
        // realPrice throws from parseDouble before anything is logged.
        bundle.putString("currency", currencyCode);
        bundle.putDouble("value", Double.parseDouble(realPrice));
        if (mFirebaseAnalytics == null) {
            INTLLog.e("Firebase cannot reportRevenue, init first please");
        } else {
            mFirebaseAnalytics.logEvent(event, bundle);
        }
    }

    /**
     * Expects a JSON object mapping consent keys to status strings. Only ad_storage,
     * analytics_storage, ad_user_data and ad_personalization are used; other keys are ignored, and
     * types not named in the JSON are left out of the map passed to Firebase.
     */
    public void setConsent(String resultJson) {
        try {
            INTLLog.i("FirebaseAnalytics setConsent: resultJson = " + resultJson);
            JSONObject jsonObject = new JSONObject(resultJson);
            Map<com.google.firebase.analytics.FirebaseAnalytics.ConsentType, com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<>(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.class);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                // Any value other than exactly "denied" counts as granted, so "DENIED" or "no"
                // grant consent. Example: {"ad_storage":"denied","analytics_storage":"granted"}
                // gives AD_STORAGE=DENIED and ANALYTICS_STORAGE=GRANTED.
                com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus consentStatus = com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED;
                if (value.equals("denied")) {
                    consentStatus = com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED;
                }
                if (key.equals("ad_storage")) {
                    consentMap.put(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_STORAGE, consentStatus);
                } else if (key.equals("analytics_storage")) {
                    consentMap.put(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, consentStatus);
                } else if (key.equals("ad_user_data")) {
                    consentMap.put(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_USER_DATA, consentStatus);
                } else if (key.equals("ad_personalization")) {
                    consentMap.put(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, consentStatus);
                }
            }
            INTLLog.i("FirebaseAnalytics setConsent: consentMap = " + consentMap);
            if (mFirebaseAnalytics == null) {
                INTLLog.e("Firebase cannot setConsent, init first please");
            } else {
                mFirebaseAnalytics.setConsent(consentMap);
            }
        } catch (JSONException e) {
            // Invalid JSON is only logged; no consent is applied, not even for keys read before
            // the error.
            INTLLog.i("FirebaseAnalytics Parsing json error: " + e);
        }
    }

    /**
     * When the cached ID is empty this starts a new fetch but returns the current value at once,
     * so early calls see the old value until the callback runs.
     */
    public String getInstanceID(String sequenceId) {
        if (EmptyUtils.isEmpty(this.mInstanceId)) {
            getInstanceIdAsync();
        }
        INTLLog.i("[ " + sequenceId + "] INTLFirebase getInstanceID is: " + this.mInstanceId);
        return this.mInstanceId;
    }

    /**
     * Joins the two IDs as "instanceId,installationId", e.g. "abc,xyz"; if either is still empty
     * the result is "", and a later call can succeed once both fetches have completed.
     */
    public String getUAID() {
        INTLLog.i("Firebase getUAID");
        String uaid = "";
        String fid = getInstanceID("");
        String aid = getInstallationID("");
        if (!EmptyUtils.isEmpty(fid) && !EmptyUtils.isEmpty(aid)) {
            INTLLog.i("Firebase getUAID success");
            uaid = fid + "," + aid;
        }
        return uaid;
    }

    private void getInstanceIdAsync() {
        // Before init no fetch is started and mInstanceId keeps its current value.
        if (mFirebaseAnalytics == null) {
            INTLLog.e("Firebase cannot get Instance ID, init first please");
            return;
        }
        mFirebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            public void onComplete(Task<String> task) {
                // A failed task leaves the previous value, so the next getInstanceID call with an
                // empty value tries again.
                if (task.isSuccessful()) {
                    FirebaseAnalytics.this.mInstanceId = task.getResult();
                } else {
                    INTLLog.e("Firebase: Unable to get Instance ID");
                }
            }
        });
    }

    /**
     * Same pattern as getInstanceID: getInstallationIdAsync returns before the listener sets the
     * field, so this call may return null.
     */
    public String getInstallationID(String sequenceId) {
        if (EmptyUtils.isEmpty(this.mInstallationId)) {
            getInstallationIdAsync();
        }
        INTLLog.i("[ " + sequenceId + "] INTLFirebase getInstallationID is: " + this.mInstallationId);
        return this.mInstallationId;
    }

    private void getInstallationIdAsync() {
        // Goes through FirebaseInstallations directly, so unlike the instance ID fetch it does not
        // need mFirebaseAnalytics.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    FirebaseAnalytics.this.mInstallationId = task.getResult();
                } else {
                    INTLLog.e("Firebase: Unable to get Installation ID");
                }
            }
        });
    }

    private void fetchDeferredDeepLink() {
        // Opened with mode 0 (MODE_PRIVATE) and watched rather than read: only a change made after
        // registration fires the listener, and a value already stored is not picked up here.
        this.mPreference = INTLSDK.getActivity().getSharedPreferences("google.analytics.deferred.deeplink.prefs", 0);
        this.mDeepLinkListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                INTLLog.w("Deep link changed");
                // Changes to other keys in the file are logged and ignored, and the listener stays
                // registered for them.
                if ("deeplink".equals(key)) {
                    // Unregistering first makes this one-shot: the first deeplink write is
                    // forwarded and later writes are not.
                    FirebaseAnalytics.this.mPreference.unregisterOnSharedPreferenceChangeListener(this);
                    String deeplink = preferences.getString(key, null);
                    Double.valueOf(Double.longBitsToDouble(preferences.getLong("timestamp", 0L)));
                    INTLLog.w("Deep link retrieved: " + deeplink);
                    // Forwarded with source Firebase and an empty extra JSON; deeplink is null if
                    // the key was removed rather than set.
                    INTLDeepLink.receive(deeplink, "Firebase", true, "");
                }
            }
        };
        this.mPreference.registerOnSharedPreferenceChangeListener(this.mDeepLinkListener);
    }
}
