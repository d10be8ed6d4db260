/*
 * Holds the live room's global settings as public mutable fields, each starting from a default
 * until something assigns it. They cover timers and intervals, feature switches for chat, danmu,
 * rewards, votes, red packets, quizzes and TV tabs, the bound room and page, and lists of hot
 * words, ranked items and cached room data.
 */
package com.tencent.tme.live.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局配置信息
 */
public class GlobalConfig {

    public int result = 0;

    public boolean enabled = false;

    /**
     * 进房提示语
     */
    public String enterRoomWording;

    public int userDurationTimer = 10;

    public int pollInterval = 10;

    public int retryInterval = 10;

    public int cacheSeconds = 60;

    public ScoreBoard scoreBoard;

    public String configRoomId = "";

    // the bound room and the page the operation entries report from
    public String roomId = "";
    public String pageName = "";

    // the pop-up TV: its show time, its play reports' interval (seconds), the pause image on tap
    public int popTvDurationSec = 0;
    public int popIntervalSeconds = 60;
    public boolean pauseImageEnabled = false;

    public String configInfo = "";

    public String roomTitle;

    /**
     * 热词
     */
    public List<HotWord> hotWordList;

    /**
     * Null until assigned, like hotWordList and cachedData, whereas tvTabInfoList starts as an
     * empty list; code that loops over these three must check for null first.
     */
    public List<RankedItem> priorityItems;

    public int openTab = 0;

    /**
     * 电视剧入口list
     */
    public List<TvTabInfo> tvTabInfoList = new ArrayList<>();

    /**
     * 用户聊天CD时间
     */
    public int chatCd = 3;

    /**
     * 评论区最大消息数
     */
    public int maxMessageCount = 60;

    // 是否支持刘海屏适配开关 true：开 false：关
    public boolean notchAdapterSwitchOpen = true;

    // 播放器日志开关
    public boolean playerLogSwitchOpen = false;

    // 是否支持日志
    public boolean logSwitch = false;

    // 是否支持画中画播放
    public boolean popupWindowSwitchOpen = false;

    // 是否显示弹幕
    public boolean danmuVisible = false;

    //  聊天信息开关
    public boolean chatSwitchOpen = false;

    // 是否开启电视剧
    public boolean tvSwitchOpen = false;

    // 是否禁用播放器 true禁止
    public boolean playerDisable = false;

    // 打赏信息开关
    public boolean rewardSwitchOpen = false;

    /**
     * Like most switches here these default to off, the notch switch alone being on by default,
     * and none of these five is printed by toString.
     */
    public boolean fansOnly = false;

    public boolean giftEnabled = false;

    public boolean voteSwitchOpen = false;

    public boolean redPacketSwitchOpen = false;

    public boolean quizSwitchOpen = false;

    // 聊天输入字数上限
    public int editTextWordLimit = 60;

    // 是否显示赛事数据、H5运营入口
    public boolean gameDataEnabled = false;
    public boolean h5EntryEnabled = false;

    // 直播间缓存的数据，离开直播间时清空
    public List<Object> cachedData;

    @Override
    public String toString() {
        // Prints only part of the settings, leaving out among others roomId, pageName and the
        // pop-up TV values. scoreBoard and hotWordList rely on their own toString, and ScoreBoard
        // and HotWord define none, so they print as default object text.
        return "GlobalConfig{" +
                "result=" + result +
                ", enterRoomWording='" + enterRoomWording + '\'' +
                ", scoreBoard=" + scoreBoard +
                ", hotWordList=" + hotWordList +
                ", userDurationTimer=" + userDurationTimer +
                ", openTab=" + openTab +
                ", tvTabInfoList=" + tvTabInfoList +
                ", chatCd=" + chatCd +
                ", maxMessageCount=" + maxMessageCount +
                ", notchAdapterSwitchOpen=" + notchAdapterSwitchOpen +
                ", playerLogSwitchOpen=" + playerLogSwitchOpen +
                ", logSwitch=" + logSwitch +
                ", popupWindowSwitchOpen=" + popupWindowSwitchOpen +
                ", danmuVisible=" + danmuVisible +
                ", chatSwitchOpen=" + chatSwitchOpen +
                ", tvSwitchOpen=" + tvSwitchOpen +
                ", playerDisable=" + playerDisable +
                ", rewardSwitchOpen=" + rewardSwitchOpen +
                ", configRoomId='" + configRoomId + '\'' +
                ", configInfo='" + configInfo + '\'' +
                '}';
    }
}
