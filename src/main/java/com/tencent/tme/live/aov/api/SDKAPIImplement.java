/*
 * Bridges host commands into the SDK. init parses the launch JSON into a GameBean, spreads it over
 * the static AppConfig and MinaConfig, picks an environment to look up server domains, and
 * refreshes HTTP auth. sendCommand reads that static state, so the live screen can be launched
 * only after a successful init. One shared instance is reached through getInstance.
 */
package com.tencent.tme.live.aov.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.tme.live.aov.common.Constants;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.emoji.GameConfigFileUtil;
import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.http.HttpAuthManager;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.mina.MinaConfig;
import com.tencent.tme.live.notify.NotificationCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK side of the host's commands: initOrUpdate takes the game's launch parameters,
 * launchLivePanel opens the live screen, liveSdkExit closes it. Result codes as the host's:
 * 0 done, 1 unknown event, 402 not initialised, 999 bad JSON.
 */
public class SDKAPIImplement {
    private static final String TAG = "SDKAPIImplement";
    private static final SDKAPIImplement instance = new SDKAPIImplement();
    public SDKProcessService service;

    public static SDKAPIImplement getInstance() {
        return instance;
    }

    /**
     * Nothing shared is touched on a parse error: every static write comes after the try, so a 999
     * leaves the previous config in place.
     */
    public int init(String json, SDKProcessService service) {
        GameBean bean = new GameBean();
        try {
            // Only this constructor throws; the opt getters fill in defaults for missing keys, so
            // an absent userLevel becomes 0, a missing string becomes empty and a missing
            // isGameDebug becomes false.
            JSONObject params = new JSONObject(json);
            bean.appId = params.optString("appid");
            bean.token = params.optString("token");
            bean.channel = params.optString("channel");
            bean.area = params.optString("area");
            bean.partition = params.optString("partition");
            bean.openId = params.optString("openid");
            bean.nickName = params.optString("nickName");
            bean.gameVersion = params.optString("gameVersion");
            bean.userLevel = params.optInt("userLevel");
            bean.gameObjName = params.optString("gameCallObjName");
            bean.gameMethod = params.optString("gameCallObjMethod");
            bean.unityVersion = params.optString("unityVersion");
            bean.isGameDebug = params.optBoolean("isGameDebug");
            bean.resourcePath = params.optString("resourcePath");
            bean.language = params.optInt("language");
            bean.liveType = params.optInt("liveType");
            bean.sourceType = params.optInt("sourceType");
            bean.pfKey = params.optString("pfKey");
            bean.pf = params.optString("pf");
            bean.loginKit = params.optString("login_kit");
            // platid and gameid fall back to the built-in constants instead of an empty string.
            bean.platId = params.optString("platid", Constants.Biz.PLATID);
            bean.regionId = params.optString("regionid");
            bean.roleId = params.optString("roleid");
            bean.gameId = params.optString("gameid", Constants.Biz.TME_GAMEID);
            bean.mode = params.optInt("mode");
            // extra and gameUid stay null when absent, unlike the other strings; env keeps
            // GameBean's own initial value.
            bean.extra = params.optString("extra", null);
            bean.gameUid = params.optString("gameUid", null);
            bean.env = params.optString("env", bean.env);
        } catch (JSONException e) {
            TmeLog.error(TAG, "init bad json:" + json, e);
            return 999;
        }
        this.service = service;
        AppConfig.context = service.getApplicationContext();
        AppConfig.gameBean = bean;
        AppConfig.debug = bean.isGameDebug;
        AppConfig.appId = bean.appId;
        AppConfig.openId = bean.openId;
        // Some values are stored under two names (openId and gameOpenId here, region and regionId
        // and platId and platform below), so code reading either name sees the value.
        AppConfig.gameOpenId = bean.openId;
        AppConfig.gameToken = bean.token;
        AppConfig.loginKit = bean.loginKit;
        AppConfig.channel = bean.channel;
        AppConfig.partition = bean.partition;
        AppConfig.area = bean.area;
        AppConfig.region = bean.regionId;
        AppConfig.regionId = bean.regionId;
        AppConfig.gameId = bean.gameId;
        AppConfig.platId = bean.platId;
        AppConfig.platform = bean.platId;
        // The language number is stored as text, so language 2 becomes "2".
        AppConfig.lang = String.valueOf(bean.language);
        AppConfig.version = bean.gameVersion;
        AppConfig.clientType = String.valueOf(Constants.Biz.CLIENT_TYPE);
        AppConfig.pluginVersion = String.valueOf(Constants.Biz.LIVE_VERSION);
        AppConfig.signKey = Constants.Net.HTTP_KEY;
        // A nonempty all-digit env is parsed and anything else means 1: "2" gives 2 and "dev"
        // gives 1. The isEmpty test is needed because TextUtils.isDigitsOnly returns true for an
        // empty string.
        int env = TextUtils.isDigitsOnly(bean.env) && !bean.env.isEmpty() ? Integer.parseInt(bean.env) : 1;
        AppConfig.host = GameConfigFileUtil.getConnConfigValue("http", env);
        AppConfig.apiPath = GameConfigFileUtil.getConnConfigValue("path", env);
        AppConfig.conn = GameConfigFileUtil.getConnConfigValue("conn", env);
        // MinaConfig is filled after the domain lookups above because domainConn and domainHttp
        // copy AppConfig.conn and AppConfig.host; moving these lines up would copy the previous
        // values.
        MinaConfig.context = AppConfig.context;
        MinaConfig.isDebug = bean.isGameDebug;
        MinaConfig.clientType = AppConfig.clientType;
        MinaConfig.pluginVersion = AppConfig.pluginVersion;
        MinaConfig.domainConn = AppConfig.conn;
        MinaConfig.domainHttp = AppConfig.host;
        MinaConfig.tmeGameId = Constants.Biz.TME_GAMEID;
        MinaConfig.appId = bean.appId;
        MinaConfig.openId = bean.openId;
        MinaConfig.channel = bean.channel;
        MinaConfig.partition = bean.partition;
        MinaConfig.platId = bean.platId;
        MinaConfig.area = bean.area;
        MinaConfig.regionId = bean.regionId;
        MinaConfig.gameId = bean.gameId;
        MinaConfig.lang = AppConfig.lang;
        MinaConfig.loginKit = bean.loginKit;
        MinaConfig.nickName = bean.nickName;
        TmeLog.setEnabled(bean.isGameDebug);
        TmeLog.info(TAG, "init openid:" + bean.openId + ",regionid:" + bean.regionId + ",env:" + bean.env);
        // The auth manager is created on the first init only, but every init, a repeated one
        // included, calls refresh after all config is written.
        if (HttpAuthManager.instance == null) {
            HttpAuthManager.instance = new HttpAuthManager();
        }
        HttpAuthManager.instance.refresh();
        return 0;
    }

    public int sendCommand(String event, String json) {
        TmeLog.info(TAG, "sendCommand " + event + ":" + json);
        Context context = AppConfig.getContext();
        // Exit is forwarded as a notification named after the event and needs no prior init.
        if ("liveSdkExit".equals(event)) {
            NotificationCenter.postNotification(event);
            return 0;
        }
        if ("launchLivePanel".equals(event)) {
            // Returns 402 when init has not run, since init is where AppConfig.context and
            // gameBean are set.
            if (context == null || AppConfig.gameBean == null) {
                return 402;
            }
            // The activity is named by a string, so renaming or moving it means editing this
            // literal. FLAG_ACTIVITY_NEW_TASK is needed because the context here may be the
            // application context from init rather than an Activity.
            Intent intent = new Intent().setClassName(context, "com.tencent.tme.live.aov.activities.TMELiveActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return 0;
        }
        // Any other event, a null one included, gets 1.
        return 1;
    }
}
