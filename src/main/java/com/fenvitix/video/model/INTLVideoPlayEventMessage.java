/*
 * Message passed with each player event or state callback, identifying the player; toJSONString
 * writes all three ints, so every key is present.
 */
package com.fenvitix.video.model;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLVideoPlayEventMessage {
    public int playerId;
    public int code;
    public int errorCode;

    public INTLVideoPlayEventMessage(int playerId) {
        this.playerId = playerId;
    }

    public String toJSONString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("playerId", playerId);
        json.put("code", code);
        json.put("errorCode", errorCode);
        return json.toString();
    }
}
