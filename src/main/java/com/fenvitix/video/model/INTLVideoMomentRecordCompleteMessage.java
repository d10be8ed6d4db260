/*
 * Result of a moment recording, written as JSON with errorCode, errorInfo and duration; a null
 * errorInfo leaves its key out.
 */
package com.fenvitix.video.model;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLVideoMomentRecordCompleteMessage {
    public int errorCode;
    public String errorInfo;
    public long duration;

    public String toJSONString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("errorCode", errorCode);
        json.put("errorInfo", errorInfo);
        json.put("duration", duration);
        return json.toString();
    }
}
