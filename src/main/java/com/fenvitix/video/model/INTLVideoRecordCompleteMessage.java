/*
 * Result of a normal recording, written as JSON; errorInfo set to null drops its key, so readers
 * should treat that key as optional.
 */
package com.fenvitix.video.model;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLVideoRecordCompleteMessage {
    public int errorCode;
    public String errorInfo;

    public String toJSONString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("errorCode", errorCode);
        json.put("errorInfo", errorInfo);
        return json.toString();
    }
}
