/*
 * Forwards analytics calls from the shared AnalyticsInterface to the Facebook app events SDK and
 * hands any Facebook deferred app link to INTLDeepLink. init sets up Facebook through
 * FacebookUtil, starts the one-off deferred link fetch, and, unless ANALYTICS_CHANNEL_START_ENABLE
 * is false, logs a channel_start event through reportEvent. reportEvent and reportRevenue both
 * need INTLSDK.getActivity() to be non-null and build their Bundle the same way: the xwid value
 * first, caller params next, then a pass through INTLTools.removeBlockKeysFromEventParams. No
 * state is kept between calls; each report creates its own logger.
 */
package com.fenvitix.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.deeplink.INTLDeepLink;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.common.FacebookUtil;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAnalytics implements AnalyticsInterface {
    /**
     * FacebookUtil.initialize runs before the deferred link fetch and the first event, so both
     * come after it. The config flag defaults to true, so channel_start is sent with no params
     * unless config turns it off.
     */
    public void init() {
        INTLLog.i("Facebook Analytics init");
        FacebookUtil.initialize("");
        fetchDeferredDeepLink();
        if (INTLConfig.getConfig("ANALYTICS_CHANNEL_START_ENABLE", true)) {
            INTLLog.i("[AnalyticsFacebook]: " + "channel start invoked");
            reportEvent(IT.createSequenceId(), "channel_start", null, "");
        }
    }

    /**
     * Login and logout results are ignored; nothing is sent to Facebook for them.
     */
    public void onLoginNotify(INTLAuthResult authRes) {
    }

    public void onLogoutNotify() {
    }

    /**
     * Drops the event with only an error log when the name is empty or no activity is set;
     * otherwise a fresh AppEventsLogger is made for this one call.
     */
    public void reportEvent(String seqID, String eventName, HashMap<String, String> params, String extraJson) {
        INTLLog.i("[ " + seqID + " ] reportEvent eventName : " + eventName + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);
        if (EmptyUtils.isEmpty(eventName)) {
            INTLLog.e("[ " + seqID + "] must specify the eventName");
        } else if (INTLSDK.getActivity() == null) {
            INTLLog.e("[ " + seqID + "] must execute INTLSDK.initialize() first !!!");
        } else {
            AppEventsLogger logger = AppEventsLogger.newLogger(INTLSDK.getActivity());
            Bundle parameters = new Bundle();
            String xwid = IT.getUUId();
            // xwid goes in before the caller params, so a caller key named xwid replaces it, since
            // Bundle.putString keeps only the last value per key.
            parameters.putString("xwid", xwid);
            INTLLog.i("[ seqID=" + seqID + " ] xwid=" + xwid);
            // A null or empty map adds nothing, leaving only xwid in the bundle.
            if (params != null && params.size() > 0) {
                INTLLog.i("[" + seqID + "] Facebook report with eventName : " + eventName + " and has parameters");
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    parameters.putString(entry.getKey(), entry.getValue());
                }
            }
            // Runs last so it sees the full bundle, xwid included, together with the caller's
            // extraJson and the Facebook channel name.
            INTLTools.removeBlockKeysFromEventParams(parameters, extraJson, "Facebook");
            logger.logEvent(eventName, parameters);
        }
    }

    /**
     * Same guards and bundle layout as reportEvent, but logs a purchase with an amount and
     * currency instead of a named event; eventName is only used for the checks and the logs.
     */
    public void reportRevenue(String seqID, String eventName, String currencyCode, String realPrice, HashMap<String, String> params, String extraJson) {
        INTLLog.i("[ " + seqID + " ] reportRevenue eventName : " + eventName + ", currency : " + currencyCode + ", revenueValue : " + realPrice + ", params : " + (params != null ? params.toString() : "NULL") + ", extraJson : " + extraJson);
        if (EmptyUtils.isEmpty(eventName)) {
            INTLLog.e("[ " + seqID + "] must specify the eventName");
        } else if (INTLSDK.getActivity() == null) {
            INTLLog.e("[ " + seqID + "] must execute INTLSDK.initialize() first !!!");
        } else {
            AppEventsLogger logger = AppEventsLogger.newLogger(INTLSDK.getActivity());
            INTLLog.i("[" + seqID + "] Facebook report with eventName : " + eventName + " and has parameters");
            // A null params map is swapped for an empty iterator so the loop below simply adds
            // nothing.
            Iterator<Map.Entry<String, String>> iterator = params != null ? params.entrySet().iterator() : Collections.<Map.Entry<String, String>>emptyIterator();
            Bundle properties = new Bundle();
            String xwid = IT.getUUId();
            INTLLog.i("[ seqID=" + seqID + " ] xwid=" + xwid);
            properties.putString("xwid", xwid);
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                properties.putString(entry.getKey(), entry.getValue());
            }
            INTLTools.removeBlockKeysFromEventParams(properties, extraJson, "Facebook");
            // realPrice must parse as a double, e.g. "4.99" becomes BigDecimal 4.99, and a null or
            // non-numeric string throws from parseDouble; currencyCode must be an ISO 4217 code
            // such as "USD", or Currency.getInstance throws.
            logger.logPurchase(BigDecimal.valueOf(Double.parseDouble(realPrice)), Currency.getInstance(currencyCode), properties);
        }
    }

    public String getUAID() {
        INTLLog.i("Facebook getUAID");
        // Creating a logger makes sure the Facebook app events component is set up
        AppEventsLogger.newLogger(INTLSDK.getActivity());
        return AppEventsLogger.getAnonymousAppDeviceGUID(INTLSDK.getActivity());
    }

    /**
     * Asks Facebook once for a deferred app link and, when one arrives, passes its target URI and
     * argument bundle to INTLDeepLink.receive tagged "Facebook". The result comes back on a
     * callback, so init returns before it.
     */
    private void fetchDeferredDeepLink() {
        AppLinkData.fetchDeferredAppLinkData(INTLSDK.getActivity(), new AppLinkData.CompletionHandler() {
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                // A null result means there is no deferred link; nothing is forwarded.
                if (appLinkData == null) {
                    INTLLog.i("onDeferredAppLinkDataFetched: " + "null");
                    return;
                }
                INTLLog.d("onDeferredAppLinkDataFetched: uri: " + appLinkData.getTargetUri() + ", AppLinkData: " + appLinkData.getAppLinkData() + ", isAutoAppLink: " + appLinkData.isAutoAppLink() + ", PromotionCode: " + appLinkData.getPromotionCode() + ", Ref: " + appLinkData.getRef() + ", RefererData: " + appLinkData.getRefererData() + ", ArgumentBundle: " + appLinkData.getArgumentBundle() + ", isAutoAppLink:" + appLinkData.isAutoAppLink());
                INTLLog.i("Fetch facebook deferred deep link, targetUri=" + appLinkData.getTargetUri() + ", bundle=" + FacebookAnalytics.this.convertToJson(appLinkData.getArgumentBundle()));
                // A null target URI is sent as an empty string, and a null argument bundle as "{}"
                // because convertToJson returns an empty object for it.
                INTLDeepLink.receive(appLinkData.getTargetUri() == null ? "" : appLinkData.getTargetUri().toString(), "Facebook", true, FacebookAnalytics.this.convertToJson(appLinkData.getArgumentBundle()).toString());
            }
        });
    }

    /**
     * Turns a Bundle into a JSONObject recursively: nested Bundles become nested objects, other
     * non-null values become their toString text (an int 3 becomes "3"), and null values are
     * skipped. A null bundle gives an empty object.
     */
    private JSONObject convertToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        try {
            Iterator<String> it = bundle.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Object value = bundle.get(key);
                if (value instanceof Bundle) {
                    json.put(key, convertToJson((Bundle) value));
                } else if (value != null) {
                    json.put(key, value.toString());
                }
            }
        } catch (JSONException e) {
            // On a JSON error the keys already put stay in the returned object; the remaining keys
            // are lost.
            INTLLog.w("convertToJsonString error: " + e.getMessage() + " bundle: " + bundle);
        }
        return json;
    }
}
