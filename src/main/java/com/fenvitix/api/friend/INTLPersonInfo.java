/*
 * One element of INTLFriendResult's friend list, filled by INTLResult.fromJSON; keys absent from
 * the JSON leave the strings null and gender_ 0.
 */
package com.fenvitix.api.friend;

import com.fenvitix.tools.json.JsonProp;

/**
 * One friend of a friend list.
 */
public class INTLPersonInfo {
    @JsonProp("openid")
    public String openid_;

    @JsonProp("user_name")
    public String user_name_;

    @JsonProp("gender")
    public int gender_;

    @JsonProp("picture_url")
    public String picture_url_;

    @JsonProp("country")
    public String country_;

    @JsonProp("province")
    public String province_;

    @JsonProp("city")
    public String city_;

    @JsonProp("language")
    public String language_;

    @JsonProp("extra_json")
    public String extra_json_;

    /**
     * Needed by fromJSON, which creates list elements with newInstance.
     */
    public INTLPersonInfo() {
    }
}
