package com.fenvitix.wrapper;

public interface TwitterWrapperCallback {
    void onSuccess(TwitterWrapperSession session);

    /** errCode 0 or -2: cancelled by the user; 1501: the login page failed to load. */
    void onFailure(int errCode, String errMsg);
}
