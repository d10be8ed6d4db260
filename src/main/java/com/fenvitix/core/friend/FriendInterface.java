package com.fenvitix.core.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.friend.INTLFriendReqInfo;

/**
 * A friend and share channel, created by name ("com.fenvitix.friend.<Channel>Friend").
 */
public interface FriendInterface {
    void share(INTLBaseParams params, INTLFriendReqInfo reqInfo);

    void sendMessage(INTLBaseParams params, INTLFriendReqInfo reqInfo);

    boolean isBackendSupported(INTLBaseParams params, int methodId);

    boolean needChannelUid(INTLBaseParams params, INTLFriendReqInfo reqInfo);

    /** offset is a page index, limit the page size. */
    void queryFriends(INTLBaseParams params, int offset, int limit, boolean withSelf);
}
