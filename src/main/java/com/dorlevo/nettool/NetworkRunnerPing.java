/*
 * Ping task posted by NetworkRunner. It resolves the destination to an address, runs the system
 * ping and parses the summary. It then reports the counts and the min, max and average in
 * microseconds through NetworkRunner.Instance.onPing. An interruption reports BreakUp; otherwise
 * the parser status is mapped to a NetTool code.
 */
package com.dorlevo.nettool;

import android.util.Log;

import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkRunnerPing implements Runnable  {
	
	protected static final String TAG = "NetTool";
	
	private int ping_tag = -1;
	private String ping_ip;
	private int ping_timeout = 10;
	private int ping_count = 10;
	private int ping_pkgsize = 56;
	
	/**
	 * A count or timeout of zero or less keeps the defaults of 10 packets and a 10 s deadline;
	 * payload size is fixed at 56 bytes.
	 */
	public NetworkRunnerPing(int tag, String ip, int port, int timeout, int count) {
		Log.i(NetworkDefine.NetTool_Log_Tag, "Add Ping task, ["+tag+"] IP:" + ip + ", timeout:" + timeout+", cnt:"+count+".");

		ping_tag = tag;
		ping_ip = ip;
		if (count > 0) {
			ping_count = count;
		}
		if (timeout > 0) {
			ping_timeout = timeout;
		}
	}
	@Override
	public void run() {
		try {
			// The name lookup may block here; if it fails, the given string is passed to ping
			// unchanged.
			ping_ip = InetAddress.getByName(ping_ip).getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		String pingout = null;
		int ret = -1;
		try {
			pingout = NetworkPingHelper.runPing(ping_ip, ping_timeout, ping_count, ping_pkgsize, 0);
			ret = NetworkDefine.kNetToolRet_Success;
		} catch (InterruptedIOException e) {
			// Sent with zeroed stats.
			ret = NetworkDefine.kNetToolRet_BreakUp;
		}
		Log.i(NetworkDefine.NetTool_Log_Tag, "["+ret+"]"+pingout);

		if (ret != NetworkDefine.kNetToolRet_Success) {
			doNotify(ping_tag, ret, 0, 0, 0, 0, 0, ping_ip);
		} else {
			NetworkPingResult res = NetworkPingHelper.parsePingResult(pingout);
			// Empty output, which runCMD also returns after a failed exec, maps to SystemError; a
			// regex or parse failure maps to UnpackError.
			int errcode = 13;
			if (res.PingRet == NetworkPingHelper.KHelper_RetCode_Success) {
				errcode = NetworkDefine.kNetToolRet_Success;
			} else if (res.PingRet == NetworkPingHelper.KHelper_RetCode_ParamError){
				errcode = NetworkDefine.kNetToolRet_SystemError;
			} else {
				errcode = NetworkDefine.kNetToolRet_UnpackError;
			}
			doNotify(ping_tag, errcode, res.SendCnt, res.RecvCnt, res.MinUS, res.MaxUS, res.AvgUS, ping_ip);
		}
	}
	
    private void doNotify(int cookie, int errcode, int sendcnt, int recvcnt, int minOvertime, int maxOvertime, int avgOvertime, String ip) {
    	NetworkRunner.Instance.onPing(cookie, errcode, sendcnt, recvcnt, minOvertime, maxOvertime, avgOvertime, ip);
    }
}
