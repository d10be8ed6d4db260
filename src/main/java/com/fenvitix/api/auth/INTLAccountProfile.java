/*
 * Holds a player's account profile, covering name, birthday, email-advertising opt-in flag,
 * region, language type, avatar name and URL, and extra JSON. Every JsonProp key here equals its
 * field name, trailing underscore included, so renaming a field without its key changes the JSON
 * mapping.
 */
package com.fenvitix.api.auth;

import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLAccountProfile {

    // 玩家名字
    @JsonProp("user_name_")
    public String user_name_;

    // 生日
    @JsonProp("birthday_")
    public String birthday_;


    // 是否允许邮件广告
    @JsonProp("is_receive_email_")
    public int  is_receive_email_;


    // 地区
    @JsonProp("region_")
    public String region_;

    // 语言类型
    @JsonProp("lang_type_")
    public String lang_type_;


    // 头像文件名称
    @JsonProp("avatar_name_")
    public String avatar_name_;

    // 头像Url
    @JsonProp("avatar_url_")
    public String avatar_url_;

    // 额外自定义信息
    @JsonProp("extra_json_")
    public String extra_json_;

    public INTLAccountProfile(JSONObject json) throws JSONException {
    }

    public INTLAccountProfile(String json) throws JSONException {
    }

    public INTLAccountProfile() {}

    @Override
    public String toString() {

        // Builds the field list first and prefixes the class name, giving e.g.
        // INTLAccountProfile{user_name_='a', ...}; region_ is the only string printed without
        // quotes.
        String fields = "user_name_='" + user_name_ + '\'' +
                ", birthday_='" + birthday_ + '\'' +
                ", is_receive_email_=" + is_receive_email_ +
                ", region_=" + region_ +
                ", lang_type_='" + lang_type_ + '\'' +
                ", avatar_name_='" + avatar_name_ + '\'' +
                ", avatar_url_='" + avatar_url_ + '\'' +
                ", extra_json_='" + extra_json_ + '\'' +
                '}';

        return  "INTLAccountProfile{" + fields;
    }
}
