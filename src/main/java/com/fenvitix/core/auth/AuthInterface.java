package com.fenvitix.core.auth;

import com.fenvitix.api.INTLBaseParams;

/**
 * A sign-in channel, created by name ("com.fenvitix.auth.<Channel>Auth").
 */
public interface AuthInterface {
    void login(INTLBaseParams params, String permissions);

    void logout(INTLBaseParams params);

    /** Seconds to wait for this channel's sign-in. */
    int getAuthOverTime();
}
