/*
 * A Runnable that holds every argument of GSDKPlatform.GSDKInit and passes them unchanged to it
 * when run, so the init call can be posted to the thread the task is handed to.
 */
package com.tencent.mna;

import android.app.Activity;

/** Runs the SDK init on the UI thread with the engine's activity. */
public class InitTask implements Runnable {
    private final Activity activity;
    private final String appId;
    private final boolean debug;
    private final int channelId;
    private final boolean isTdmEnabled;
    private final boolean isEuropeFlag;
    private final String euCenterUrl;

    public InitTask(Activity activity, String appId, boolean debug, int channelId, boolean isTdmEnabled,
                    boolean isEuropeFlag, String euCenterUrl) {
        this.activity = activity;
        this.appId = appId;
        this.debug = debug;
        this.channelId = channelId;
        this.isTdmEnabled = isTdmEnabled;
        this.isEuropeFlag = isEuropeFlag;
        this.euCenterUrl = euCenterUrl;
    }

    @Override
    public void run() {
        GSDKPlatform.GSDKInit(activity, appId, debug, channelId, isTdmEnabled, isEuropeFlag, euCenterUrl);
    }
}
