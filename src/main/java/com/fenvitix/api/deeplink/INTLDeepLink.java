package com.fenvitix.api.deeplink;

import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.INTLNative;

/**
 * Deep links go to the native core, which hands them to the game.
 */
public class INTLDeepLink {
    public static void receive(String url, String channel, boolean deferred, String extraJson) {
        INTLLog.i("deep link from " + channel + (deferred ? " (deferred) " : " ") + url);
        INTLNative.record("receiveDeepLink", url, channel, deferred, extraJson);
    }
}
