package com.tencent.imsdk.lbs.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's location answer, as the JSON object it sent.
 */
public class IMLocationResult {
    public final JSONObject info;

    public IMLocationResult(String json) throws JSONException {
        info = new JSONObject(json);
    }
}
