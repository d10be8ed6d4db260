/*
 * Immutable holder of the account id, screen name and OAuth token pair; only code in this package
 * can create one.
 */
package com.fenvitix.wrapper;

/**
 * The Twitter account and OAuth tokens that the web login page handed back.
 */
public class TwitterWrapperSession {
    private final String userId;
    private final String userName;
    private final String authToken;
    private final String authTokenSecret;

    /**
     * Any value can be null when the login page left that query parameter out.
     */
    TwitterWrapperSession(String userId, String userName, String authToken, String authTokenSecret) {
        this.userId = userId;
        this.userName = userName;
        this.authToken = authToken;
        this.authTokenSecret = authTokenSecret;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getAuthTokenSecret() {
        return authTokenSecret;
    }
}
