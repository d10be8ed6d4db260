package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for a Google Sign-In account (a sign-in service's answer).
 */
public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String idToken;
    private final String serverAuthCode;

    /**
     * Play services has no public constructor for accounts, while this stub lets any code build
     * one.
     */
    public GoogleSignInAccount(String email, String displayName, String idToken, String serverAuthCode) {
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
