/*
 * Checks NetworkUtils' LAN helpers under Robolectric. It fakes the Wi-Fi DHCP lease and the active
 * connection type through the system-service shadows. It then checks the subnet sweep count,
 * checks that the gateway ping refuses to run without an engine activity, and round-trips
 * addresses between dotted and integer form.
 */
package com.tencent.gsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The LAN helpers: the host sweep and the address conversions. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    /**
     * Replaces the shadow ConnectivityManager's active network with a connected, available one of
     * the given type; each call overrides the last, so one test can switch from mobile to Wi-Fi
     * between assertions.
     */
    private static void connect(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void reverseIpsSweepsTheWifiSubnet() {
        Context context = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;   // 127.0.0.1, network byte order
        dhcp.netmask = 0xFCFFFFFF;     // 255.255.255.252: hosts .1 and .2
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

        connect(context, ConnectivityManager.TYPE_MOBILE);
        // On mobile the sweep gives -1 even though a DHCP lease is set.
        assertEquals(-1, NetworkUtils.reverseIps(context));
        connect(context, ConnectivityManager.TYPE_WIFI);
        // The /30 lease leaves two host addresses, and the sweep reports exactly 2.
        assertEquals(2, NetworkUtils.reverseIps(context));

        UnityPlayer.currentActivity = null;   // no engine context: not on Wi-Fi
        assertEquals(-1, NetworkUtils.pingGateway(context));
    }

    @Test
    public void addressConversions() {
        int ip = NetworkUtils.hostIPToInt("192.168.1.20");
        // The first octet lands in the high byte (0xC0 is 192, 0x14 is 20), the reverse of the
        // DHCP field's byte order above, and hostSeqToIPStr reads it back the same way.
        assertEquals(0xC0A80114, ip);
        assertEquals("192.168.1.20", NetworkUtils.hostSeqToIPStr(ip));
        // A null argument yields an empty result rather than an exception.
        assertTrue(NetworkUtils.getHardwareAddress(null).isEmpty());
    }
}
