/*
 * Mutable holder the ping parsers fill; unset fields stay zero or null, and a PingRet of zero
 * means success.
 */
package com.dorlevo.nettool;

public class NetworkPingResult {
	public int PingRet;
	public String RemoteIP;
	public int SendCnt;
	public int RecvCnt;
	public int PingTTL;
	public int PingUS;
	public int RttUS;
	public int MinUS;
	public int MaxUS;
	public int AvgUS;
	public int DevUS;
}
