package com.tencent.imsdk.sns.base;

/**
 * The current login: retCode IMErrorDef.SUCCESS when a user is logged in.
 */
public class IMLoginResult {
    public int retCode;
    public String openId;
    public String guidToken;
    public int channelId;
    public String channel;
}
