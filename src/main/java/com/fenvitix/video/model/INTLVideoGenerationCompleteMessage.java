/*
 * Result of generating a video, written as JSON; a null filePath or errorInfo leaves its key out,
 * because JSONObject.put with null removes the key.
 */
package com.fenvitix.video.model;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLVideoGenerationCompleteMessage {
    public String filePath;
    public int errorCode;
    public String errorInfo;

    public String toJSONString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("filePath", filePath);
        json.put("errorCode", errorCode);
        json.put("errorInfo", errorInfo);
        return json.toString();
    }
}
