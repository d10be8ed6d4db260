/*
 * Adds a message type and its JSON payload to INTLResult's fields; both take part in fromJSON and
 * toJSON through their @JsonProp keys.
 */
package com.fenvitix.api.webview;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

/**
 * A web view event or page message handed to the game.
 */
public class INTLWebViewRet extends INTLResult {
    @JsonProp("msg_type")
    public int msg_type_;

    @JsonProp("msg_json_data")
    public String msg_json_data_;

    public INTLWebViewRet() {
    }

    public INTLWebViewRet(int retCode) {
        super(retCode);
    }

    @Override
    public String toString() {
        // Closes the brace that INTLResult.toString leaves open.
        return super.toString() + ", msg_type_=" + msg_type_ + ", msg_json_data_='" + msg_json_data_ + "'}";
    }
}
