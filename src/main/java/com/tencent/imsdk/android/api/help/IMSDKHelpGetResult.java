package com.tencent.imsdk.android.api.help;

/**
 * Result of getNewMessages: 1 with the unread count, 4 on a network error, 11 on bad parameters.
 */
public class IMSDKHelpGetResult {
    public int retCode;
    public int count;

    public IMSDKHelpGetResult(int retCode) {
        this.retCode = retCode;
    }
}
