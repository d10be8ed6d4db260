/*
 * Static entry point that matches TMELiveSDKManager except for its log tag: it forwards to the
 * HostAPIWrapper singleton and logs each result code.
 */
package com.tencent.tme.live.aov.api;

import android.content.Context;

import com.tencent.tme.live.logging.TmeLog;

public class TMESLiveSDKManager {

    private static final String TAG = "TMESSDKManager";

    public static void setContext(Context context) {
        HostAPIWrapper.getInstance().setContext(context);
    }

    public static long sendCommand(String event, String eventData) {
        int ret = HostAPIWrapper.getInstance().sendCommand(event, eventData);
        TmeLog.info(TAG,"sendCommand event:"+event+",code:"+ret);
        return ret;
    }
}
