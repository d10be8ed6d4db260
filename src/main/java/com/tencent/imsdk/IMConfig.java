package com.tencent.imsdk;

import android.content.Context;

import com.tencent.imsdk.android.tools.MetaDataUtils;
import com.tencent.imsdk.tool.etc.MetaDataUtil;

/**
 * SDK settings from the manifest meta-data: IMSDK_SERVER_SDK (the SDK server's URL) and
 * IMSDK_GAME_ID. The host hands in its context once through initialize.
 */
public class IMConfig {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * "" until initialize has been called or when the setting is absent.
     */
    public static String getSdkServerUrl() {
        return sContext == null ? "" : MetaDataUtil.readMetaDataFromApplication(sContext, "IMSDK_SERVER_SDK");
    }

    public static int getGameId() {
        return MetaDataUtils.readFromApplication(sContext, "IMSDK_GAME_ID", 11);
    }
}
