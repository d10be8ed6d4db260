/*
 * Static helpers the plugins share: random sequence ids that tag a call in the logs, a per-install
 * id kept in SharedPreferences, forwarding of plugin reports and results to the native core
 * through INTLNative.record, checks on the running activity's app, lenient JSON reads, and a host
 * whitelist check for web pages. Most helpers read the activity from INTLSDK.getActivity and give
 * a neutral answer ("", false) when there is none.
 */
package com.fenvitix.tools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Tools shared by the plugins; plugin results and reports go to the native core.
 */
public class IT {
    private static final String PREFS_NAME = "INTLSDK";
    private static final String KEY_UUID = "xwid";
    /**
     * Cached per-install id; stays null until getUUId finds an activity.
     */
    private static String sUUId;

    public static String createSequenceId() {
        return UUID.randomUUID().toString();
    }

    /**
     * A random id made once per installation and kept in the SDK's preferences.
     */
    public static synchronized String getUUId() {
        if (sUUId == null) {
            Activity activity = INTLSDK.getActivity();
            // Without an activity no preferences can be read, so "" is returned and nothing is
            // cached; a later call tries again.
            if (activity == null) {
                return "";
            }
            SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, 0);
            sUUId = prefs.getString(KEY_UUID, null);
            // On first use a fresh random UUID is stored with apply, which writes in the
            // background; the static cache keeps later calls from rereading the preferences.
            if (sUUId == null) {
                sUUId = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_UUID, sUUId).apply();
            }
        }
        return sUUId;
    }

    public static void reportPlugin(String plugin, String version, String thirdName, String thirdVersion, String seqId) {
        INTLLog.i("[ " + seqId + " ] plugin " + plugin + " " + version + ", " + thirdName + " " + thirdVersion);
        INTLNative.record("reportPlugin", plugin, version, thirdName, thirdVersion, seqId);
    }

    public static void onPluginRetCallback(int observerId, INTLResult result, String seqId) {
        INTLLog.i("[ " + seqId + " ] observer " + observerId + " : " + result);
        INTLNative.record("onPluginRetCallback", observerId, result, seqId);
    }

    public static void reportLog(String type, String seqId) {
        INTLNative.record("reportLog", type, seqId);
    }

    /**
     * Maps a result code to English text for users, e.g. 15 gives "App not installed"; a code
     * without a case gives "Error " plus the number, so 42 gives "Error 42".
     */
    public static String getRetMsg(int retCode) {
        switch (retCode) {
            case 0: return "Success";
            case 1: return "Unknown error";
            case 2: return "Cancelled";
            case 3: return "System error";
            case 7: return "Not supported";
            case 10: return "Need login";
            case 11: return "Invalid argument";
            case 13: return "Token invalid";
            case 15: return "App not installed";
            case 19: return "Not permitted";
            case 1100: return "Share failed";
            case 1501: return "WebView error";
            default: return "Error " + retCode;
        }
    }

    public static boolean isDebug() {
        Activity activity = INTLSDK.getActivity();
        // True only when the app's manifest marks it debuggable; false when there is no activity.
        return activity != null && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isAppInstalledNative(String packageName) {
        Activity activity = INTLSDK.getActivity();
        if (activity == null || EmptyUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that isn't installed,
            // which is the signal used here; on Android 11 and later the package must also be
            // visible to this app.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** -1 when the JSON is malformed or lacks the key. */
    public static int getJsonInt(String json, String key) {
        JSONObject object = parse(json);
        // optInt also converts numbers and numeric strings, so {"n":"5"} and {"n":5.9} both give
        // 5, while a non-numeric value gives -1.
        return object == null ? -1 : object.optInt(key, -1);
    }

    public static String getJsonString(String json, String key) {
        JSONObject object = parse(json);
        // Empty or malformed JSON and a missing key give ""; a non-string value comes back as its
        // text, so 3 becomes "3".
        return object == null ? "" : object.optString(key, "");
    }

    public static boolean getJsonBoolean(String json, String key) {
        JSONObject object = parse(json);
        // Accepts true or the string "true" in any case; anything else, including bad JSON, gives
        // false.
        return object != null && object.optBoolean(key, false);
    }

    /**
     * True for a URL whose host is one of the comma-separated WEBVIEW_JS_WHITELIST hosts or a
     * subdomain of one.
     */
    public static boolean isWhitelistedUrl(String url) {
        if (EmptyUtils.isEmpty(url)) {
            return false;
        }
        // getHost is null for a URL without an authority, such as "about:blank", so such URLs are
        // rejected.
        String host = Uri.parse(url).getHost();
        if (EmptyUtils.isEmpty(host)) {
            return false;
        }
        for (String allowed : INTLConfig.getConfig("WEBVIEW_JS_WHITELIST", "").split(",")) {
            allowed = allowed.trim();
            // The leading dot stops look-alike hosts: with "example.com" listed, "a.example.com"
            // passes but "badexample.com" does not. Blank entries from stray commas are skipped,
            // so an empty list allows nothing.
            if (!allowed.isEmpty() && (host.equals(allowed) || host.endsWith("." + allowed))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject parse(String json) {
        // Shared by the getJson helpers: empty input and any parse failure both return null, so
        // callers only test for null.
        if (EmptyUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
