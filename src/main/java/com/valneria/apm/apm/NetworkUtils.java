/*
 * Reads network facts from system services for the APM code: the active network's transport, with
 * Wi-Fi checked before cellular, and the Wi-Fi signal sorted into five levels.
 */
package com.valneria.apm.apm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.valneria.apm.utils.Pair;

/**
 * Both methods return 0 rather than failing when a system service or its info is missing.
 */
public class NetworkUtils {
    /** The network type (0 none, 1 Wi-Fi, 2 cellular, 3 other) and whether a VPN carries it. */
    public static Pair<Integer, Boolean> getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        if (caps == null) {
            return new Pair<Integer, Boolean>(0, false);
        }
        // The VPN flag is read separately, so a VPN over Wi-Fi yields (1, true), and a network
        // that has both Wi-Fi and cellular transports counts as Wi-Fi.
        boolean vpn = caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return new Pair<Integer, Boolean>(1, vpn);
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return new Pair<Integer, Boolean>(2, vpn);
        }
        return new Pair<Integer, Boolean>(3, vpn);
    }

    /** The Wi-Fi signal on a scale of 0 to 4. */
    public static int getWifiSignalLevel(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // calculateSignalLevel with 5 levels maps the RSSI in dBm to 0..4.
        return info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), 5);
    }
}
