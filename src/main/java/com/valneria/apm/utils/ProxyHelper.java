package com.valneria.apm.utils;

import java.net.InetSocketAddress;
import java.net.Proxy;

/** The HTTP proxy that the system properties name, or null for a direct connection. */
public class ProxyHelper {
    public static Proxy getProxy() {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.isEmpty()) {
            return null;
        }
        int port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }
}
