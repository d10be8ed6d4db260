package com.fenvitix.api.passkey;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

/**
 * Result of a passkey creation or login: the authenticator's response for the SDK server.
 */
public class INTLPassKeyResult extends INTLResult {
    @JsonProp("response_json")
    public String response_json_;

    @JsonProp("session_id")
    public String session_id_;

    public INTLPassKeyResult() {
    }
}
