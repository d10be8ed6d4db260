package com.vk.api.sdk.auth;

/** Stand-in for the VK SDK's access token (a sign-in service). */
public class VKAccessToken {
    private final int userId;
    private final String accessToken;

    public VKAccessToken(int userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public int getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
