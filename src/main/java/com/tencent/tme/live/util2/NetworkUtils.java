/*
 * Maps the active network to a small code, and returns 3 when there is no context, no connectivity
 * service or no active network, or when that network is not connected.
 */
package com.tencent.tme.live.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network type: 1 mobile, 2 another connected network, 3 none.
 */
public class NetworkUtils {
    public static int getNetworkType(Context context) {
        if (context == null) {
            return 3;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 3;
        }
        // Any other connected type, such as Wi-Fi, yields 2.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
    }
}
