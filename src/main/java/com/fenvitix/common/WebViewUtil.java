package com.fenvitix.common;

import com.fenvitix.foundation.INTLLog;

/**
 * Web view helpers for the plugins.
 */
public class WebViewUtil {
    /**
     * Called when a web view page ends. The game process has no keep-alive service of its own
     * while a web view shows, so there is nothing to stop.
     */
    public static void stopKeepAliveService() {
        INTLLog.d("web view closed, no keep-alive service to stop");
    }
}
