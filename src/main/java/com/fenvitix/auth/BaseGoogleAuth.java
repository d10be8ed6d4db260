package com.fenvitix.auth;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.core.auth.AuthInterface;

/**
 * The Google sign-in channel; GoogleAuthLegacy and GoogleAuthCredentialManager are its two back
 * ends, created by name.
 */
public abstract class BaseGoogleAuth implements AuthInterface {
    @Override
    public abstract void login(INTLBaseParams params, String permissions);

    /** Signs in again with the stored login, without a screen. */
    public abstract void autoLogin(INTLBaseParams params, String token);

    @Override
    public abstract void logout(INTLBaseParams params);

    @Override
    public int getAuthOverTime() {
        return INTLAuth.getPluginAuthOverTime("com.google.android.gms", 45);
    }
}
