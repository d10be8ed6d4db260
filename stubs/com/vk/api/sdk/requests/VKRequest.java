package com.vk.api.sdk.requests;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** Stand-in for the VK SDK's API request (a social service): a method and its params. */
public class VKRequest<T> {
    public final String method;
    public final Map<String, String> params = new LinkedHashMap<>();

    /**
     * This stub ignores the API version; the VK SDK sends it with the request.
     */
    public VKRequest(String method, String requestApiVersion) {
        this.method = method;
    }

    public VKRequest<T> addParam(String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
        return this;
    }

    public VKRequest<T> addParam(String name, int value) {
        params.put(name, String.valueOf(value));
        return this;
    }

    @SuppressWarnings("unchecked")
    public T parse(JSONObject response) throws Exception {
        return (T) response;
    }
}
