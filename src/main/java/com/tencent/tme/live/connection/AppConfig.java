package com.tencent.tme.live.connection;

/**
 * Static connection defaults; mode starts at 0 and the strings empty until assigned.
 */
public class AppConfig {
	// protocol
	public static int mode;
	// default key
	public static String key = "";
	// default host
	public static String host = "";
	// default path
	public static String path = "";
}
