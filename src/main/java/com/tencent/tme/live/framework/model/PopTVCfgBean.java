/*
 * Holds the pop-up TV settings read from a JSON object, one string field per snake_case key.
 */
package com.tencent.tme.live.framework.model;

import org.json.JSONObject;

/**
 * The pop-up TV's configuration from the live config: its art, score-bar text and report ids.
 */
public class PopTVCfgBean {
    public String id = "";
    public String popId = "";
    public String reportExt = "";
    public String backgroundUrl = "";
    public String closeIconUrl = "";
    public String jumpIconUrl = "";
    public String playerBorderUrl = "";
    public String text = "";

    /**
     * optString gives "" for a missing key, so after parsing every field is a string and none is
     * null.
     */
    public static PopTVCfgBean fromJson(JSONObject json) {
        PopTVCfgBean cfg = new PopTVCfgBean();
        cfg.id = json.optString("id");
        cfg.popId = json.optString("pop_id");
        cfg.reportExt = json.optString("report_ext");
        cfg.backgroundUrl = json.optString("background_url");
        cfg.closeIconUrl = json.optString("close_icon_url");
        cfg.jumpIconUrl = json.optString("jump_icon_url");
        cfg.playerBorderUrl = json.optString("player_border_url");
        cfg.text = json.optString("text");
        return cfg;
    }
}
