/*
 * Static settings for the long connection, shared by the whole process; there are only static
 * fields, so nothing needs an instance. The strings start as empty strings rather than null, and
 * isDebug starts false.
 */
package com.tencent.tme.live.mina;

import android.content.Context;

/**
 * The long connection's settings, taken from the game's launch parameters.
 */
public class MinaConfig {
    public static Context context;
    public static boolean isDebug;
    public static String clientType = "";
    public static String pluginVersion = "";
    public static String domainConn = "";
    public static String domainHttp = "";
    public static String domainReport = "";
    public static String httpSeq = "";
    public static String tmeGameId = "";
    public static String appId = "";
    public static String openId = "";
    public static String channel = "";
    public static String partition = "";
    public static String platId = "";
    public static String area = "";
    public static String regionId = "";
    public static String gameId = "";
    public static String lang = "";
    public static String loginKit = "";
    public static String msdkUrlParam = "";
    public static String nickName = "";
}
