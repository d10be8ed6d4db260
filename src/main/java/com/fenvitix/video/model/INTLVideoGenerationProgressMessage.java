/*
 * Progress of video generation, written as a one-key JSON object such as {"progress":50}.
 */
package com.fenvitix.video.model;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLVideoGenerationProgressMessage {
    public int progress;

    public String toJSONString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("progress", progress);
        return json.toString();
    }
}
