package com.tencent.tme.live.bridge;

import com.tencent.tme.live.aov.api.SDKAPIImplement;
import com.tencent.tme.live.aov.api.SDKProcessService;

import org.json.JSONObject;

/**
 * Hands the SDK's messages for the game to the host, through the service that initOrUpdate came
 * in on.
 */
public class HostBridge {
    public static HostBridge instance;

    public static synchronized HostBridge getInstance() {
        if (instance == null) {
            instance = new HostBridge();
        }
        return instance;
    }

    public void call(String type, JSONObject data) {
        SDKProcessService service = SDKAPIImplement.getInstance().service;
        if (service != null) {
            service.sendMessageToHost(type, data.toString());
        }
    }
}
