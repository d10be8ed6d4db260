package com.tencent.imsdk.android.base;

import android.content.Context;

import com.tencent.imsdk.android.api.auth.IMSDKAuthResult;
import com.tencent.imsdk.android.tools.log.IMLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login cache: the login module keeps each channel's last login result as JSON in the
 * "IMSDK_LOGIN_DB" preferences, under the channel key.
 */
public class IMDSKDB4Login {
    public static final String DB_NAME = "IMSDK_LOGIN_DB";

    /**
     * null when there is no context or no cached login for the channel.
     */
    public static IMSDKAuthResult getLoginData(Context context, String channelKey) {
        if (context == null) {
            return null;
        }
        String json = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE).getString(channelKey, null);
        if (json == null) {
            return null;
        }
        try {
            return new IMSDKAuthResult(new JSONObject(json));
        } catch (JSONException e) {
            IMLogger.w("IMDSKDB4Login bad cache for " + channelKey + " : " + e.getMessage());
            return null;
        }
    }
}
