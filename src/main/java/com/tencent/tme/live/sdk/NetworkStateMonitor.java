package com.tencent.tme.live.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.util2.NetworkUtils;

/**
 * Posts "netStateChange" with the network type (1 mobile, 2 other, 3 none) when the connectivity
 * changes or the screen goes off.
 */
public class NetworkStateMonitor {
    public static NetworkStateMonitor instance;

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventBus.getInstance().post("netStateChange", NetworkUtils.getNetworkType(context));
        }
    };
}
