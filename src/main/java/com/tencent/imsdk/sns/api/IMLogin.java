package com.tencent.imsdk.sns.api;

import com.tencent.imsdk.sns.base.IMLoginResult;

/**
 * The login as the other plug-ins see it. The login plug-in that signs a user in is not part of
 * this program, so there is no login: getLoginResult answers null.
 */
public class IMLogin {
    private static IMLoginResult sLoginResult;

    public static IMLoginResult getLoginResult() {
        return sLoginResult;
    }
}
