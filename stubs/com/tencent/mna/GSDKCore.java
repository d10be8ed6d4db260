package com.tencent.mna;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the speed-test engine's core (native code that talks to the vendor's servers). It
 * keeps the settings and the running test, records the calls it gets, and hands results to the
 * game's observer: a started test and a lag query answer with flag 0, and the failures reported to
 * it pass on unchanged.
 */
public class GSDKCore {
    public static boolean isPaused = false;
    public static String pvpId = "";

    private static final GSDKCore sInstance = new GSDKCore();

    public String appId;
    public int zoneId;
    public int cloud101;
    /** The calls that reach the engine, e.g. "start domain:port", oldest first. */
    public final List<String> calls = new ArrayList<String>();
    private String openId = "";
    private int speedFlag = 0;
    private GSDKObserver observer;
    private GHObserver ghObserver;

    public static GSDKCore getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId, boolean debug, int channelId, boolean isTdmEnabled,
                     boolean isEuropeFlag, String euCenterUrl) {
        this.appId = appId;
        calls.add("init " + appId);
    }

    public void setObserver(GSDKObserver observer) {
        this.observer = observer;
    }

    public void setGHObserver(GHObserver observer) {
        this.ghObserver = observer;
    }

    public void setUserName(int type, String openId) {
        this.openId = openId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUserOpenId() {
        return openId;
    }

    public int getCloud101() {
        return cloud101;
    }

    public int getSpeedFlag() {
        return speedFlag;
    }

    public void reportStartSpeed(StartSpeedRet ret) {
        if (observer != null) {
            observer.OnStartSpeedNotify(ret);
        }
    }

    public void startSpeed(String domain, int port, int localPort, String localIp, int appType, int type,
                           int stopMNA, int timeout, String pvpId) {
        GSDKCore.pvpId = pvpId;
        speedFlag = type;
        calls.add("start " + domain + ":" + port);
        reportStartSpeed(new StartSpeedRet(domain, port, localPort, 0, ""));
    }

    public void reconnect(String domain, int port) {
        calls.add("reconnect " + domain + ":" + port);
    }

    public void endSpeed(String domain, int port) {
        speedFlag = 0;
        calls.add("end " + domain + ":" + port);
    }

    public void reportKartin(KartinRet ret, int zoneId) {
        if (observer != null) {
            observer.OnQueryKartinNotify(ret);
        }
    }

    public void queryKartin(String tag, int zoneId) {
        calls.add("kartin " + tag + " " + zoneId);
        KartinRet ret = new KartinRet();
        ret.tag = tag;
        ret.flag = 0;
        ret.desc = "";
        reportKartin(ret, zoneId);
    }

    public void addData(String key, String value, String remark) {
        calls.add("data " + key + "=" + value);
    }
}
