package com.belmeno.mgpa.function;

import org.json.JSONObject;

/**
 * Stand-in for the cloud configuration that the performance server sends (a server): its values
 * are the ones a caller set.
 */
public final class SharedConfig {
    public static final SharedConfig INSTANCE = new SharedConfig();

    public boolean foldScreenOpen;
    public JSONObject foldScreenConfig;

    private SharedConfig() {
    }

    public boolean isFoldScreenOpen() {
        return foldScreenOpen;
    }

    public JSONObject getFoldScreenConfig() {
        return foldScreenConfig;
    }
}
