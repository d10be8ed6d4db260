package com.tencent.imsdk.android.api.auth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login result as the login cache keeps it. imsdkRetCode 1 is a valid login; tokenExpireTime is
 * in epoch seconds.
 */
public class IMSDKAuthResult {
    public int imsdkRetCode;
    public int thirdRetCode;
    public String retMsg;
    public String openId;
    public int channelId;
    public long tokenExpireTime;

    public IMSDKAuthResult(int imsdkRetCode, int thirdRetCode, String retMsg) {
        this.imsdkRetCode = imsdkRetCode;
        this.thirdRetCode = thirdRetCode;
        this.retMsg = retMsg;
    }

    public IMSDKAuthResult(JSONObject json) throws JSONException {
        imsdkRetCode = json.getInt("imsdkRetCode");
        openId = json.optString("openId");
        channelId = json.optInt("channelId");
        tokenExpireTime = json.optLong("tokenExpireTime");
    }
}
