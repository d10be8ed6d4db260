/*
 * Traceroute task: it pings the resolved destination with TTL 1, 2 and so on up to maxhops, takes
 * the address of whoever answered each probe, and records one entry per hop. A hop that answered
 * but is not the destination is pinged once more without a TTL limit to get its round-trip time.
 * The walk stops when the destination itself answers, when hops run out, or on interruption, and
 * then reports through NetworkRunner.Instance.onTracert.
 */
package com.dorlevo.nettool;

import android.util.Log;

import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class NetworkRunnerTracert implements Runnable {
	protected static final String TAG = "NetTool";

	private int trace_tag = -1;
	private String trace_ip;
	private int trace_maxhops = 30;
	private int trace_ping_count = 2;
	private int trace_ping_timeout = 1;
	private int trace_ping_pkgsize = 56;

	/**
	 * Arguments of zero or less keep the defaults: 30 hops, 2 probes per hop and a 1 s deadline.
	 */
	public NetworkRunnerTracert(int tag, String ip, int port, int timeout, int maxhops, int count) {
		Log.i(NetworkDefine.NetTool_Log_Tag, "Add Tracert task, ["+tag+"] IP:" + ip + ", maxhops:"+maxhops+", cnt:"+count+", timeout:"+timeout+".");

		trace_tag = tag;
		trace_ip = ip;
		if (count > 0) {
			trace_ping_count = count;
		}
		if (timeout > 0) {
			trace_ping_timeout = timeout;
		}
		if (maxhops > 0) {
			trace_maxhops = maxhops;
		}
	}

	@Override
	public void run() {
		NetworkPingResult pingres;

		// entries formatted as hop_ip_rttUS
		ArrayList<String> traceInfo = new ArrayList<String>();

		boolean isBreakUp = false;
		boolean isReached = true;

		// Declared outside the loop so its final value shows whether the loop ended by break.
		int hops = 1;
		try {
			trace_ip = InetAddress.getByName(trace_ip).getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		for (hops = 1; hops < 1+trace_maxhops; ++hops) {
			try {
				String pingout1 = "";
				pingout1 = NetworkPingHelper.runPing(trace_ip, trace_ping_timeout, trace_ping_count, trace_ping_pkgsize, hops);

				pingres = NetworkPingHelper.parseRttPingResult(pingout1);
				if (pingres.RemoteIP == null || pingres.RemoteIP.length() == 0) {
					traceInfo.add(String.format("%d_%s_%d", hops, "0.0.0.0", -1));
				} else if (pingres.RemoteIP.compareTo(trace_ip) == 0) {
					traceInfo.add(String.format("%d_%s_%d", hops, pingres.RemoteIP, pingres.RttUS));
					break;
				} else {
					try {
						String pingout2 = "";
						pingout2 = NetworkPingHelper.runPing(pingres.RemoteIP, trace_ping_timeout, 1, trace_ping_pkgsize, 0);
						NetworkPingResult hopres = NetworkPingHelper.parseRttPingResult(pingout2);

						// RttUS stays 0 when the responder gives no timed reply.
						traceInfo.add(String.format("%d_%s_%d", hops, pingres.RemoteIP, hopres.RttUS));
					} catch (InterruptedIOException e) {
						isBreakUp = true;
						break;
					}
				}

			} catch (InterruptedIOException e) {
				isBreakUp = true;
				break;
			}

		}
		// hops reaches maxhops + 1 only when the loop ran out without a break, for example 31 with
		// the default of 30.
		if (hops == trace_maxhops + 1) {
			isReached = false;
		}


		// An interruption also leaves the loop by break, so it is checked before isReached, which
		// stays true in that case.
		if (isBreakUp) {
			doNotify(trace_tag, NetworkDefine.kNetToolRet_BreakUp, trace_ip, traceInfo);
		} else if (isReached) {
			doNotify(trace_tag, NetworkDefine.kNetToolRet_Success, trace_ip, traceInfo);
		} else {
			doNotify(trace_tag, NetworkDefine.kNetToolRet_HopExceed, trace_ip, traceInfo);
		}
	}
	
    private void doNotify(int cookie, int errcode, String ip, ArrayList<String> info) {
    	NetworkRunner.Instance.onTracert(cookie, errcode, ip, info);
    }
}
