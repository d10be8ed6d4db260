/*
 * Describes one TV tab entry with an id, a name, a link, and icons and backgrounds for its
 * inactive and active look, read from JSON by fromJson.
 */
package com.tencent.tme.live.model;

import org.json.JSONObject;

public class TvTabInfo {
    public int id;
    public String name;
    public String url;
    public String icon; // 未激活icon
    public String actIcon; // 激活icon
    public String back; // 未激活背景
    public String actBack; // 激活背景

    /**
     * Missing string keys default to empty and a missing id to 0 through optInt, so no field is
     * left null.
     */
    public static TvTabInfo fromJson(JSONObject tObj) {
        TvTabInfo tab = new TvTabInfo();
        tab.id = tObj.optInt("id");
        tab.name = tObj.optString("name", "");
        tab.url = tObj.optString("url", "");
        tab.icon = tObj.optString("icon", "");
        tab.actIcon = tObj.optString("act_icon", "");
        tab.back = tObj.optString("back", "");
        tab.actBack = tObj.optString("act_back", "");
        return tab;
    }

    @Override
    public String toString() {
        return "TVTabInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", icon='" + icon + '\'' +
                ", actIcon='" + actIcon + '\'' +
                ", back='" + back + '\'' +
                ", actBack='" + actBack + '\'' +
                '}';
    }
}
