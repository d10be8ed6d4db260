/*
 * Scans the local Wi-Fi subnet and measures gateway latency, using static methods with no shared
 * state. The address range comes from DhcpInfo, whose little-endian integers are turned into
 * dotted strings and then into host-order ints before masking. Each address in the range gets a
 * reachability probe so the kernel resolves it, and /proc/net/arp is then read to count neighbours
 * with a resolved MAC. pingGateway runs the system ping binary once against the DHCP gateway and
 * parses the round-trip time from its output.
 */
package com.tencent.gsdk.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.tencent.gsdk.api.GSDKSystem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtils {
    /**
     * Placeholder for an unresolved hardware address: ARP rows containing it are skipped, and
     * probe results equal to it are not counted.
     */
    protected static final String NOMAC = "00:00:00:00:00:00";
    /**
     * Passed to InetAddress.isReachable, which takes milliseconds, so each probe blocks only
     * briefly.
     */
    private static final int SOCKET_TIMEOUT = 5;
    private static final int BUF = 8192;
    /**
     * Template for one /proc/net/arp row: %s is replaced by the escaped IP, followed by hardware
     * type 0x1, the flags column, the MAC captured as group 1, a "*" mask and the device name.
     */
    private static final String MAC_RE = "^%s\\s+0x1\\s+0x[2|6]\\s+([:0-9a-fA-F]+)\\s+\\*\\s+\\w+$";

    /**
     * Maps each IP in ipList that has a complete ARP entry to its MAC; a null or empty list, or a
     * read failure, gives an empty map.
     */
    public static HashMap<String, String> getHardwareAddress(Vector<String> ipList) {
        HashMap<String, String> mapList = new HashMap<>();
        try {
            if (ipList != null && ipList.size() != 0) {
                BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"), BUF);
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    // 如果是硬件地址不完整的那部分arp缓冲，提前exlude
                    if (line.contains(NOMAC))
                        continue;

                    // The contains test is a cheap filter before the exact pattern is compiled,
                    // and break stops at the first IP whose pattern matches the row.
                    for (String ip : ipList) {
                        if (line.contains(ip)) {
                            String ptrn = String.format(MAC_RE, ip.replace(".", "\\."));
                            Pattern pattern = Pattern.compile(ptrn);
                            Matcher matcher = pattern.matcher(line);
                            if (matcher.matches()) {
                                String hw = matcher.group(1);
                                // 找不到mac地址的主机不统计在内
                                if (!hw.equals(NOMAC)) {
                                    mapList.put(ip, hw);
                                }
                                break;
                            }
                        }
                    }
                }
                bufferedReader.close();
            }
        } catch (IOException e) {
        }
        return mapList;
    }

    // 网络序列(小字节序)转成字符串ip
    private static String netSeqToIPStr(int ipAddress) {
        StringBuilder ipStr = new StringBuilder();
        ipStr.append(ipAddress & 0xFF).append(".").append((ipAddress >> 8) & 0xFF).append(".").append((ipAddress >> 16) & 0xFF).append(".").append((ipAddress >> 24) & 0xFF);
        return ipStr.toString();
    }

    // 字符串ip主机序(大字节序)
    public static String hostSeqToIPStr(int ipAddress) {
        StringBuilder ipStr = new StringBuilder();
        ipStr.append((ipAddress >> 24) & 0xFF).append(".").append((ipAddress >> 16) & 0xFF).append(".").append((ipAddress >> 8) & 0xFF).append(".").append(ipAddress & 0xFF);
        return ipStr.toString();
    }

    // 将数位ip地址转成整形ip地址主机序
    public static int hostIPToInt(String ipAddress) {
        int result = 0;
        String[] ipAddressInArray = ipAddress.split("\\.");
        for (int i = 3; i >= 0; i--) {
            int ip = Integer.parseInt(ipAddressInArray[3 - i]);
            result |= ip << (i * 8);
        }
        return result;
    }

    public static String getLanMacAddr(String ipAddr) {
        // This string is never reassigned. The call's effect is the isReachable probe, whose
        // traffic makes the kernel resolve the address into the ARP table that getHardwareAddress
        // reads; probe failures are ignored.
        String macAddr = "00:00:00:00:00:00";
        try {
            InetAddress addr = InetAddress.getByName(ipAddr);
            addr.isReachable(SOCKET_TIMEOUT);
        } catch (Exception ex) {
        }

        return macAddr;
    }

    /* 遍历ip段测试新的ip连接情况
    * */
    public static int reverseIps(Context context) {
        // Returns -1 when the device is not on Wi-Fi, the netmask is zero or the address is not
        // IPv4; otherwise it returns the number of addresses probed.
        int wifis = -1;
        // check wifi or not
        int networkType = DevicesInfo.getNetworkState(context);
        if (networkType != DevicesInfo.NETWORK_WIFI) {
            Logger.d("current net is non-wifi");
        } else {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wm.getDhcpInfo();
            int netipaddr = dhcpInfo.ipAddress;
            int netmask = dhcpInfo.netmask;
            // With a zero netmask no range can be derived, so -1 is kept.
            if (netmask != 0) {
                wifis = 0;
                int validHostCount = 0;
                int HostCount = 0;
                String str_ipaddr = netSeqToIPStr(netipaddr);

                // check ip
                try {
                    InetAddress addr = InetAddress.getByName(str_ipaddr);
                    if (!(addr instanceof Inet4Address)) {
                        Logger.e("current host ip is not valid ipv4 address");
                        return -1;
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                // The DHCP values are little-endian, so they pass through the dotted string to
                // become host-order ints that can be masked and counted.
                int hostIpAddr = hostIPToInt(str_ipaddr);

                // gen start ip and end ip
                String str_netmask = netSeqToIPStr(netmask);
                int hostmask = hostIPToInt(str_netmask);
                int startIp = (hostIpAddr & hostmask) + 1; // 加1的意思是跳过网络地址
                int endIp = ((hostIpAddr & hostmask) | (~hostmask));
                Logger.d("ipaddr:" + hostSeqToIPStr(hostIpAddr) + ",mask:" + hostSeqToIPStr(hostmask));
                Logger.d("startIp:" + hostSeqToIPStr(startIp) + ",endIp:" + hostSeqToIPStr(endIp));

                // send icmp package and get hardware address
                String tmpIp = null;
                String mac = null;
                // Probes run one after another, each waiting up to SOCKET_TIMEOUT.
                for (int i = startIp; i < endIp; i++) {
                    tmpIp = hostSeqToIPStr(i);
                    mac = getLanMacAddr(tmpIp);
                    if (!mac.equals(NOMAC)) {
                        validHostCount++;
                    }
                    HostCount++;
                }
                // Equals endIp - startIp, the number of probes made.
                wifis = HostCount;

                Logger.d(("total wifi:" + wifis + ",valid host:" + validHostCount));
            } else {
                Logger.e("netmask is null");
            }
        }
        return wifis;
    }

    /*
    *  改进上一个方法，把发包与取mac数据分离
    * */
    public static int reverseIpMultiThread(Context context) {
        // Unlike reverseIps, this does not check the network type, and it returns the count of
        // ARP-resolved neighbours rather than the size of the range; it returns -1 for a null
        // context or a non-IPv4 address.
        int wifis = 0;
        int validHostCount = 0;

        if (context != null) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wm.getDhcpInfo();
            int netipaddr = dhcpInfo.ipAddress;
            int netmask = dhcpInfo.netmask;

            if (netmask == 0) {
                netmask = 0x00ffffff;
                Logger.e("netmask is null");
            }

            String str_ipaddr = netSeqToIPStr(netipaddr);

            // check ip
            try {
                InetAddress addr = InetAddress.getByName(str_ipaddr);
                if (!(addr instanceof Inet4Address)) {
                    Logger.e("current host ip is not valid ipv4 address");
                    return -1;
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            int hostIpAddr = hostIPToInt(str_ipaddr);

            // gen start ip and end ip
            String str_netmask = netSeqToIPStr(netmask);
            int hostmask = hostIPToInt(str_netmask);
            int startIp = (hostIpAddr & hostmask) + 1; // 加1的意思是跳过网络地址
            int endIp = ((hostIpAddr & hostmask) | (~hostmask));
            Logger.d("neighborPhones ipaddr:" + hostSeqToIPStr(hostIpAddr) + ",mask:" + hostSeqToIPStr(hostmask));
            Logger.d("neighborPhones startIp:" + hostSeqToIPStr(startIp) + ",endIp:" + hostSeqToIPStr(endIp));


            int count = 0;
            Vector<String> ipList = new Vector<String>();
            // send icmp package
            String tmpIp = null;
            for (int i = startIp; i < endIp; i++) {
                // Caps the scan at 255 probes, so a wider subnet such as a /16 only has its first
                // 255 addresses covered.
                if (++count > 255) {
                    break;
                }
                tmpIp = hostSeqToIPStr(i);
                ipList.add(tmpIp);
                // The result is ignored; only the probe's side effect on the ARP table matters
                // here.
                getLanMacAddr(tmpIp);
            }
            /*
             * Sleep for 2s, Just wait some time,
			 * Otherwise we may get nothing.
			 */
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }

            // Only addresses from this scan are looked up, and each is counted at most once.
            HashMap<String, String> ipmacMap = getHardwareAddress(ipList);
            if (ipmacMap != null) {
                validHostCount = ipmacMap.size();
            }

            wifis = (endIp - startIp);
            Logger.d(("neighborPhones wifis:" + wifis + ",valid host:" + validHostCount + ",iplists:" + ipList.size() + ",count:" + count));
            return validHostCount;
        }
        return -1;
    }

    /**
     * Returns the gateway round-trip time in whole milliseconds, or -1 when the device is not on
     * Wi-Fi or ping fails.
     */
    public static int pingGateway(Context context) {
        int ping = -1;
        if (_getNetworkState() == DevicesInfo.NETWORK_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            String address = intToIp(dhcpInfo.gateway);
            ping = getPingTime(address);
            Logger.d("ping gateway, ip: " + address + ", delay: " + ping);
        } else {
            Logger.d("ping gateway fail, not wifi");
        }
        return ping;
    }

    public static int _getNetworkState() {
        // Reads the network state through the GSDKSystem singleton's application context rather
        // than a passed context, so that singleton must be set up first.
        return DevicesInfo.getNetworkState(GSDKSystem.getInstance().getApplicationContext());
    }

    /**
     * Same little-endian conversion as netSeqToIPStr, applied to the gateway.
     */
    private static String intToIp(int i) {
        StringBuilder ipStr = new StringBuilder();
        ipStr.append(i & 0xff).append(".").append((i >> 8) & 0xff).append(".").append((i >> 16) & 0xff).append(".").append((i >> 24) & 0xff);
        return ipStr.toString();
    }

    private static int getPingTime(String address) {
        int reValue = 1000;
        String line = null;
        Process process = null;
        BufferedReader in = null;

        try {
            // Sends one echo request with a one-second deadline; waitFor blocks until ping exits,
            // and a nonzero exit yields -1.
            process = Runtime.getRuntime().exec("/system/bin/ping -c 1 -w 1 " + address); // PING1次，超时1秒
            int exitValue = process.waitFor();
            if (exitValue != 0) {
                return -1;
            }
            InputStream input = process.getInputStream();
            in = new BufferedReader(new InputStreamReader(input, "GBK"));
            String str = "";

            // Only the last line is kept, since it holds the rtt summary.
            while ((str = in.readLine()) != null) {
                line = str;
            }
            Logger.d("ping gateway res: " + line);

            // No output at all leaves the initial 1000.
            if (line == null)
                return reValue;
            // From "rtt min/avg/max/mdev = 1.234/2.5/3.0/0.1 ms" this keeps "1.234/2.5/3.0/0.1",
            // then takes the part before the first slash, the minimum, which truncates to 1.
            line = line.substring(line.indexOf("=") + 1, line.indexOf("ms"));
            line = line.trim();
            String v = line.substring(0, line.indexOf("/")).trim();
            float tempFloat = Float.valueOf(v);
            reValue = (int) tempFloat;

        } catch (Exception e) {
            e.printStackTrace();
            // A last line without "=", "ms" or "/", or any other failure, also yields -1.
            reValue = -1;
        } finally {
            // Runs on every path, including the early -1 return, so the reader and the process are
            // always released.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }

        return reValue;
    }
}
