package com.tencent.mna.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the Wi-Fi helper app's SDK (an outside app). It opens the system's Wi-Fi settings
 * instead: 0 when started, -1 without an activity, -2 when nothing can show them.
 */
public class TMSDKWifiHelper {

    public static int startWifiActivity() {
        return startWifiActivity(UnityPlayer.currentActivity);
    }

    public static int startWifiActivity(Activity activity) {
        if (activity == null) {
            return -1;
        }
        try {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            return 0;
        } catch (ActivityNotFoundException e) {
            return -2;
        }
    }
}
