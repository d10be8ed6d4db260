/*
 * Parses a share or message request from JSON with INTLResult.fromJSON and writes it back with
 * INTLResult.toJSON, so only the @JsonProp fields take part.
 */
package com.fenvitix.api.friend;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a share or message carries. Strings default to "" so that a missing key reads as empty.
 */
public class INTLFriendReqInfo {
    @JsonProp("type")
    public int type_;

    @JsonProp("title")
    public String title_ = "";

    @JsonProp("desc")
    public String description_ = "";

    @JsonProp("image_path")
    public String image_path_ = "";

    @JsonProp("media_path")
    public String media_path_ = "";

    @JsonProp("link")
    public String link_ = "";

    @JsonProp("extra_json")
    public String extra_json_ = "";

    /**
     * Bad JSON throws JSONException; type_ stays 0 when its key is absent.
     */
    public INTLFriendReqInfo(String json) throws JSONException {
        INTLResult.fromJSON(this, new JSONObject(json));
    }

    /**
     * Keys follow the annotations, so description_ goes out as "desc"; a string field set to null
     * directly is dropped from the output.
     */
    public String toJSONString() throws JSONException {
        return INTLResult.toJSON(this).toString();
    }

    @Override
    public String toString() {
        return "INTLFriendReqInfo{type_=" + type_ + ", title_='" + title_ + "', description_='" + description_
                + "', image_path_='" + image_path_ + "', media_path_='" + media_path_ + "', link_='" + link_
                + "', extra_json_='" + extra_json_ + "'}";
    }
}
