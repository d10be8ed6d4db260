package com.fenvitix.api.friend;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import java.util.ArrayList;

/**
 * Result of a friend call; a friend list query fills friend_info_list_.
 */
public class INTLFriendResult extends INTLResult {
    @JsonProp("friend_info_list")
    public ArrayList<INTLPersonInfo> friend_info_list_;

    public INTLFriendResult() {
    }
}
