package com.tencent.tme.live.config;

import android.content.Context;

import java.util.List;

import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.model.PopTVCfgBean;
import com.tencent.tme.live.model.GlobalConfig;
import com.tencent.tme.live.model.RankedItem;
import com.tencent.tme.live.model.RoomInfoBean;
import com.tencent.tme.live.statusbar.StatusBarInfo;

/**
 * The SDK's process-wide settings: the game's launch parameters (set by initOrUpdate), the values
 * that the HTTP API signs and sends, and the state shared by the screens.
 */
public class AppConfig {
    public static Context context;
    public static GameBean gameBean;
    public static GlobalConfig globalConfig = new GlobalConfig();
    public static final Settings settings = new Settings();
    public static final LiveData liveData = new LiveData();
    public static StatusBarInfo statusBarInfo;
    // the room page's state that the operation entries report
    public static boolean isLandscape = false;
    public static boolean isAnchor = false;
    // the pop-up TV's config from the live config, and one kept by a countdown that did not end
    public static PopTVCfgBean popConfig;
    public static PopTVCfgBean cachedPopTvCfg;

    // HTTP API: https://<host>/<apiPath>/<action>, signed with signKey
    public static String host = "";
    public static String apiPath = "";
    public static String signKey = "";
    public static String stoken = "";
    public static int seq = 0;
    public static boolean debug = false;
    public static String clientType = "";
    public static String pluginVersion = "";
    public static String openId = "";
    public static String channel = "";
    public static String partition = "";
    public static String area = "";
    public static String lang = "";
    public static String regionId = "";
    public static String gameId = "";
    public static String platId = "";
    public static String gameToken = "";
    public static String loginKit = "";
    public static String msdkUrlParam = "";
    public static String conn = "";
    public static String gameOpenId = "";

    // per-user key parts (prefs.CacheKeys)
    public static String region = "";
    public static String userType = "";
    public static String platform = "";
    public static String version = "";
    public static String appId = "";

    public static class LiveData {
        public String noticeText;
        public List<RankedItem> emojiList;
        /** The room page loads the room list when it starts (until it was left once). */
        public boolean needLoadRoomData = true;
    }

    public static class Settings {
        /** Values missing from the game's config file are read from the shipped one. */
        public boolean useDefaultConfig = true;
    }

    public static Context getContext() {
        return context;
    }

    public static GameBean getGameBean() {
        return gameBean;
    }

    public static GlobalConfig getInstance() {
        return globalConfig;
    }

    public static GlobalConfig getConfig() {
        return globalConfig;
    }

    public static LiveData getLiveData() {
        return liveData;
    }

    public static Settings getSettings() {
        return settings;
    }

    // the room that the room page shows
    public static RoomInfoBean.RoomInfo currentRoom;

    public static GameBean getUserInfo() {
        return gameBean;
    }
}
