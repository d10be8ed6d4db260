package com.fenvitix.api;

/**
 * What the game passes with each plugin call: its sequence id, method id and extra JSON.
 */
public class INTLBaseParams {
    public String seq_id_;
    public int method_id_;
    public String extra_json_;

    public INTLBaseParams() {
    }
}
