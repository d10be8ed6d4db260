package com.fenvitix.api.auth;

import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.INTLNative;

import org.json.JSONException;

/**
 * Sign-in facade; the stored login result is kept by the native core.
 */
public class INTLAuth {
    /** The last login result, empty when there is none. */
    public static INTLAuthResult getAuthResult() {
        try {
            return new INTLAuthResult(INTLNative.authResultJson);
        } catch (JSONException e) {
            INTLLog.e("stored auth result unreadable: " + e.getMessage());
            return new INTLAuthResult();
        }
    }

    /** Seconds the SDK waits for a channel's sign-in before it gives up. */
    public static int getPluginAuthOverTime(String packageName, int defaultSeconds) {
        INTLLog.i("auth over time of " + packageName + " : " + defaultSeconds);
        return defaultSeconds;
    }
}
