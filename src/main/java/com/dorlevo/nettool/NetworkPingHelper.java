/*
 * Runs the system ping or ping6 command as a child process and turns its text output into a
 * NetworkPingResult. runPing builds the argument string and hands it to runCMD, and the caller
 * then picks parsePingResult for whole-run statistics or parseRttPingResult for the responder and
 * round-trip time of a TTL-limited probe. Both parsers scan line by line and skip lines they don't
 * recognise. A failed match or exception leaves PingRet nonzero while the other fields keep what
 * was already parsed.
 */
package com.dorlevo.nettool;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkPingHelper {
	/**
	 * Parser status codes stored in PingRet; Success is 0, the default of a new result, so a parse
	 * that never fails leaves it unset yet successful.
	 */
	public static final int KHelper_RetCode_Success = 0;
	public static final int KHelper_RetCode_ParamError = 1;
	public static final int KHelper_RetCode_RegexError = 2;
	public static final int KHelper_RetCode_ParseException = 3;
	
	/**
	 * Blocks until the child closes standard output and returns each line followed by a newline;
	 * standard error is not read. Only InterruptedIOException escapes, so callers can report an
	 * interruption, while other failures are printed and whatever was read, possibly an empty
	 * string, is returned.
	 */
	public static String runCMD(String cmd) 
			throws InterruptedIOException
	{
		StringBuilder sb = new StringBuilder();
		Process process = null;
		BufferedReader in = null;
		try {
			process = Runtime.getRuntime().exec(cmd);
			
			in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			while((line = in.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (InterruptedIOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
		return sb.toString();
	}
	
	public static String runPing(String ip, int timeout, int count, int size, int ttl) 
			throws InterruptedIOException
	{
		ArrayList<String> cmdo = new ArrayList<String>(); 
		if (ip.contains(":")) {
			cmdo.add("ping6"); 
		} else {
			cmdo.add("ping");  
		}
		cmdo.add("-c");
		cmdo.add(String.valueOf(count));
		cmdo.add("-s");
		cmdo.add(String.valueOf(size));
		// -i 0.2 spaces probes 0.2 s apart and -w caps the whole run at timeout seconds, which
		// limits how long runCMD blocks.
		cmdo.add("-i");
		cmdo.add("0.2");
		cmdo.add("-w");
		cmdo.add(String.valueOf(timeout));
		if (ttl > 0) {
			cmdo.add("-t");
			cmdo.add(String.valueOf(ttl));
		}
		cmdo.add(ip);
		String cmd = TextUtils.join(" ", cmdo);
		return NetworkPingHelper.runCMD(cmd);
	} 
 	
	
	/**
	 * Reads the TTL from the first reply line, the send and receive counts and total time from the
	 * summary line, and min/avg/max/deviation from the RTT line. Null or empty output gives
	 * ParamError, and a number that fails to parse, such as one too large for int, gives
	 * ParseException.
	 */
	public static NetworkPingResult parsePingResult(String out) {
		NetworkPingResult res = new NetworkPingResult();

		if (out == null || out.length() <= 0 ) {
			res.PingRet = KHelper_RetCode_ParamError;
			return res;
		}
		
		try {
			String[] lines = out.split("\n");
			for (String line : lines) {
				Log.d(NetworkDefine.NetTool_Log_Tag, "[Ping] " + line);
				if (line.contains("bytes from") && line.contains("icmp_seq=")
						&& line.contains("ttl=")
						&& line.contains("time=")) {
					//parse TTL
					if (res.PingTTL == 0) {
						Matcher matcher = Pattern.compile(".* bytes from.*ttl=(\\d+)").matcher(line);
						if (matcher != null && matcher.find() && matcher.groupCount() >= 1) {
							res.PingTTL = Integer.parseInt(matcher.group(1));
						} else {
							Log.e(NetworkDefine.NetTool_Log_Tag, "get ttl failed!");
						}
					}
				} else if (line.contains("packets transmitted")) {
					//parse send cnt, recv cnt
					Pattern pattern_pkg = Pattern.compile("(\\d+).*transmitted.*?(\\d+).*received");
					// Example: "10 packets transmitted, 9 received, 10% packet loss, time 1805ms"
					// gives SendCnt 10, RecvCnt 9 and PingUS 1805000.
					Matcher matcher_pkg = pattern_pkg.matcher(line);
					if (matcher_pkg != null && matcher_pkg.find() && matcher_pkg.groupCount() >= 2) {
						res.SendCnt = Integer.parseInt(matcher_pkg.group(1));
						res.RecvCnt = Integer.parseInt(matcher_pkg.group(2));
					} else {
						Log.e(NetworkDefine.NetTool_Log_Tag, "get transmitted failed!");
						res.PingRet = KHelper_RetCode_RegexError;
					}
					//parse Ping TIME
					Pattern pattern_time = Pattern.compile("time.*?(\\d+)ms");
					Matcher matcher_time = pattern_time.matcher(line);
					if (matcher_time != null && matcher_time.find() && matcher_time.groupCount() >= 1) {
						res.PingUS = Integer.parseInt(matcher_time.group(1))*1000;
					} else {
						Log.e(NetworkDefine.NetTool_Log_Tag, "get time failed!");
					}
					
				} else if (line.contains("max") && line.contains("min")) {
					//37.444/38.512/41.067/1.094 ms
					final float uspms = 1000.f;
					// Groups map to min, avg, max and deviation in that order, scaled from ms to
					// µs and truncated; for example "1.5/2.25/4/0.5 ms" gives 1500, 2250, 4000 and
					// 500.
					Pattern pattern = Pattern.compile("([0-9\\.]+)/([0-9\\.]+)/([0-9\\.]+)/([0-9\\.]+)");
					Matcher matcher = pattern.matcher(line);
					if (matcher != null && matcher.find() && matcher.groupCount() >= 4) {
						res.MinUS = (int) (Float.parseFloat(matcher.group(1))*uspms);
						res.AvgUS = (int) (Float.parseFloat(matcher.group(2))*uspms);
						res.MaxUS = (int) (Float.parseFloat(matcher.group(3))*uspms);
						res.DevUS = (int) (Float.parseFloat(matcher.group(4))*uspms);
					} else {
						Log.e(NetworkDefine.NetTool_Log_Tag, "get rtt failed!");
						res.PingRet = KHelper_RetCode_RegexError;
					}
				} 
			}
		} catch (Exception e) {
			Log.e(NetworkDefine.NetTool_Log_Tag, e.toString());
			res.PingRet = KHelper_RetCode_ParseException;
		}
		return res;
	}
	
	/**
	 * A line with icmp_seq= yields the address after "from" or "From", plus RttUS when the line
	 * also has time=, so a TTL-exceeded line gives only the router's address. Later matching lines
	 * overwrite earlier ones, and no match leaves RemoteIP null.
	 */
	public static NetworkPingResult parseRttPingResult(String out) {
		NetworkPingResult res = new NetworkPingResult();

		if (out == null || out.length() <= 0 ) {
			res.PingRet = KHelper_RetCode_ParamError;
			return res;
		}
		
		try {
			String[] lines = out.split("\n");
			for (String line : lines) {
				Log.d(NetworkDefine.NetTool_Log_Tag, "[Ping] " + line);
				//12 bytes from 8.8.8.8: icmp_seq=2 ttl=32 time=31.446 ms 
				
				if (line.contains("icmp_seq=")) {
					if (line.contains("time=")) {
						Pattern pattern = Pattern.compile("rom.*?([\\da-fA-F\\.:]+): icmp_seq=.*time=([\\d\\.]+).*ms");
						Matcher matcher = pattern.matcher(line);
						if (matcher != null && matcher.find() && matcher.groupCount() >= 2) {
							res.RemoteIP = matcher.group(1);
							res.RttUS = (int) (Float.parseFloat(matcher.group(2))*1000.f);
						} else {
							Log.e(NetworkDefine.NetTool_Log_Tag, "get ip failed!");
							res.PingRet = KHelper_RetCode_RegexError;
						}
					} else {
						Pattern pattern = Pattern.compile("rom.*?([\\da-fA-F\\.:]+): icmp_seq");
						Matcher matcher = pattern.matcher(line);
						if (matcher != null && matcher.find() && matcher.groupCount() >= 1) {
							res.RemoteIP = matcher.group(1);
						} else {
							Log.e(NetworkDefine.NetTool_Log_Tag, "get ip failed!");
							res.PingRet = KHelper_RetCode_RegexError;
						}
					}
				} else if (line.contains("packets transmitted") && line.contains("error")) {
					Log.i(NetworkDefine.NetTool_Log_Tag, "icmp error!");
				}
			}
		} catch (Exception e) {
			Log.e(NetworkDefine.NetTool_Log_Tag, e.toString());
			res.PingRet = KHelper_RetCode_ParseException;
		}
		return res;
	}
}
