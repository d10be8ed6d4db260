package com.google.android.gms.auth;

/** Stand-in for Google sign-in's token failure (a sign-in service). */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
