/*
 * Data of a player's first rendered frame, written as a flat JSON object with the keys playerId,
 * bitrate, fps, width and height; fields left unset go out as 0.
 */
package com.fenvitix.video.model;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLVideoFirstFrameMessage {
    public int playerId;
    public int bitrate;
    public int fps;
    public int width;
    public int height;

    public INTLVideoFirstFrameMessage(int playerId) {
        this.playerId = playerId;
    }

    public String toJSONString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("playerId", playerId);
        json.put("bitrate", bitrate);
        json.put("fps", fps);
        json.put("width", width);
        json.put("height", height);
        return json.toString();
    }
}
