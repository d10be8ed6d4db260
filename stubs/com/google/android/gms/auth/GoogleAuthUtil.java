package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google's OAuth token service (a sign-in service). An account has a token for a
 * scope once the user consented: a test sets {@link #consented} (the consent screen's answer);
 * before that, getting a token asks for consent.
 */
public final class GoogleAuthUtil {
    public static boolean consented;
    private static final Map<String, String> sTokens = new HashMap<>();

    private GoogleAuthUtil() {
    }

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws java.io.IOException, GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("BadUsername");
        }
        if (!consented) {
            throw new UserRecoverableAuthException("NeedPermission",
                    new Intent("com.google.android.gms.auth.CONSENT").putExtra("scope", scope));
        }
        String key = accountName + " " + scope;
        if (!sTokens.containsKey(key)) {
            sTokens.put(key, "token-" + Integer.toHexString(key.hashCode()));
        }
        return sTokens.get(key);
    }

    public static synchronized void invalidateToken(Context context, String token) {
        sTokens.values().remove(token);
    }
}
