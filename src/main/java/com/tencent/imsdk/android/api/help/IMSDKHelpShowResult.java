package com.tencent.imsdk.android.api.help;

/**
 * Result of opening a help screen: 1 when it was started, 17 when there was no context.
 */
public class IMSDKHelpShowResult {
    public int retCode;

    public IMSDKHelpShowResult(int retCode) {
        this.retCode = retCode;
    }
}
