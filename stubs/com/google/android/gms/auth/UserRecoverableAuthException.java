package com.google.android.gms.auth;

import android.content.Intent;

/** Stand-in for a token failure that the user can mend, e.g. by giving consent. */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
