package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

/**
 * What a sign-in channel hands to the native core: the channel and its data for the SDK server.
 */
public class INTLAuthPluginResult extends INTLResult {
    @JsonProp("channel")
    public String channel_;

    @JsonProp("channelid")
    public int channelid_;

    @JsonProp("plugin_data")
    public String plugin_data_;

    public INTLAuthPluginResult(int methodId) {
        method_id_ = methodId;
    }

    @Override
    public String toString() {
        return super.toString() + ", channel_='" + channel_ + "', channelid_=" + channelid_ + "}";
    }
}
