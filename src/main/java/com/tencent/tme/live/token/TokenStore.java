package com.tencent.tme.live.token;

/**
 * The long connection's credentials from the last auth: openid, auth key, login token and its
 * lifetime in seconds.
 */
public class TokenStore {
    private static final TokenStore instance = new TokenStore();
    public byte[] openId;
    public byte[] authKey;
    public byte[] ltoken;
    public Integer expires;

    public static TokenStore getInstance() {
        return instance;
    }

    public void clear() {
        openId = null;
        authKey = null;
        ltoken = null;
        expires = null;
    }
}
