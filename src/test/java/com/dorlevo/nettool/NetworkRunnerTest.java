/*
 * Robolectric tests of the network tool. The first test drives NetworkRunner's ping and trace
 * against loopback, and the shadow copies each native callback onto a blocking queue. The other
 * tests check NetworkPingHelper's text parsers. A call returns its cookie while the runner is
 * started and -1 otherwise. Results come back through callbacks rather than return values, so next
 * waits on the queue.
 */
package com.dorlevo.nettool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The network tool as its native caller drives it; the shadow plays the native callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkRunnerTest.NativeCallbacks.class)
public class NetworkRunnerTest {
    /**
     * Filled by whichever thread fires the callbacks and read by the test thread; the blocking
     * queue lets next wait for an entry.
     */
    static final LinkedBlockingQueue<List<Object>> results = new LinkedBlockingQueue<List<Object>>();

    @Implements(NetworkRunner.class)
    public static class NativeCallbacks {
        @Implementation
        protected void notifyPing(int cookie, int errcode, int sendcnt, int recvcnt, int minOvertime, int maxOvertime, int avgOvertime, String ip) {
            results.add(Arrays.<Object>asList("ping", cookie, errcode, sendcnt, recvcnt, minOvertime, maxOvertime, avgOvertime, ip));
        }

        @Implementation
        protected void notifyTracert(int cookie, int errcode, String ip, ArrayList<String> info) {
            // The hop list is copied, so later changes by the caller cannot alter what the test
            // reads.
            results.add(Arrays.<Object>asList("tracert", cookie, errcode, ip, new ArrayList<String>(info)));
        }
    }

    @After
    public void tearDown() {
        // Stopping after each test keeps the singleton from running into the next one, and
        // clearing drops leftover callbacks.
        NetworkRunner.Instance.Stop();
        results.clear();
    }

    private static List<Object> next() throws InterruptedException {
        // Waits at most 20 seconds; a null means no callback arrived, and the assertion fails with
        // a message.
        List<Object> result = results.poll(20, TimeUnit.SECONDS);
        assertTrue("no callback", result != null);
        return result;
    }

    @Test
    public void pingAndTraceOfLoopbackReachTheCallbacks() throws Exception {
        // Before Start, Ping refuses and returns -1 instead of the cookie.
        assertEquals(-1, NetworkRunner.Instance.Ping(1, "127.0.0.1", 0, 2, 2));
        NetworkRunner.Instance.Start();
        assertEquals(7, NetworkRunner.Instance.Ping(7, "localhost", 80, 2, 2));
        List<Object> ping = next();
        assertEquals(Arrays.<Object>asList("ping", 7, 0, 2, 2), ping.subList(0, 5));
        int min = (Integer) ping.get(5), max = (Integer) ping.get(6), avg = (Integer) ping.get(7);
        // Real timings vary, so only their order is checked.
        assertTrue(0 <= min && min <= avg && avg <= max);
        assertEquals("127.0.0.1", ping.get(8));

        assertEquals(8, NetworkRunner.Instance.Tracert(8, "127.0.0.1", 0, 1, 5, 1));
        List<Object> trace = next();
        assertEquals(Arrays.<Object>asList("tracert", 8, 0, "127.0.0.1"), trace.subList(0, 4));
        @SuppressWarnings("unchecked")
        List<String> hops = (List<String>) trace.get(4);
        assertEquals(1, hops.size());
        assertTrue(hops.get(0), hops.get(0).matches("1_127\\.0\\.0\\.1_\\d+"));

        NetworkRunner.Instance.Stop();
        // After Stop the call is refused again with -1.
        assertEquals(-1, NetworkRunner.Instance.Tracert(9, "127.0.0.1", 0, 1, 5, 1));
    }

    @Test
    public void pingOutputIsParsedIntoMicroseconds() {
        NetworkPingResult res = NetworkPingHelper.parsePingResult(
                "PING 8.8.8.8 (8.8.8.8) 56(84) bytes of data.\n"
                        + "64 bytes from 8.8.8.8: icmp_seq=1 ttl=117 time=37.4 ms\n"
                        + "--- 8.8.8.8 ping statistics ---\n"
                        + "4 packets transmitted, 3 received, 25% packet loss, time 1003ms\n"
                        + "rtt min/avg/max/mdev = 37.444/38.512/41.067/1.094 ms\n");
        assertEquals(NetworkPingHelper.KHelper_RetCode_Success, res.PingRet);
        assertEquals(117, res.PingTTL);
        assertEquals(4, res.SendCnt);
        assertEquals(3, res.RecvCnt);
        // Times become microseconds: the total of 1003 ms gives 1003000, and the 37.444 ms minimum
        // gives 37444.
        assertEquals(1003000, res.PingUS);
        assertEquals(37444, res.MinUS);
        assertEquals(38512, res.AvgUS);
        assertEquals(41067, res.MaxUS);
        assertEquals(1094, res.DevUS);
        // Empty output yields the parameter error code rather than success.
        assertEquals(NetworkPingHelper.KHelper_RetCode_ParamError, NetworkPingHelper.parsePingResult("").PingRet);
    }

    @Test
    public void traceHopsAreReadFromIpv6Replies() {
        NetworkPingResult v6 = NetworkPingHelper.parseRttPingResult(
                "PING 2001:db8::1(2001:db8::1) 56 data bytes\n"
                        + "From 2001:db8:ff::fe: icmp_seq=1 Time exceeded: Hop limit\n"
                        + "64 bytes from 2001:db8::1: icmp_seq=2 ttl=57 time=12.5 ms\n");
        assertEquals("2001:db8::1", v6.RemoteIP);
        // 12.5 ms becomes 12500 us, and the address comes from the reply line, not from the
        // earlier Time exceeded line.
        assertEquals(12500, v6.RttUS);
        NetworkPingResult v6hop = NetworkPingHelper.parseRttPingResult(
                "From 2001:db8:ff::fe: icmp_seq=1 Time exceeded: Hop limit\n");
        assertEquals("2001:db8:ff::fe", v6hop.RemoteIP);
        // A hop-limit line on its own gives the replying address with a round-trip time of 0.
        assertEquals(0, v6hop.RttUS);
    }
}
