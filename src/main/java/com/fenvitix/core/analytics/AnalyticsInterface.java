/*
 * Implemented by each analytics channel. Event and revenue reports pass the caller's seqId and
 * extraJson through, and revenue carries its price as a string beside a currency code.
 */
package com.fenvitix.core.analytics;

import com.fenvitix.api.auth.INTLAuthResult;

import java.util.HashMap;

/**
 * An analytics channel, created by name ("com.fenvitix.analytics.<Channel>Analytics").
 */
public interface AnalyticsInterface {
    void init();

    void onLoginNotify(INTLAuthResult authResult);

    void onLogoutNotify();

    void reportEvent(String seqId, String eventName, HashMap<String, String> params, String extraJson);

    void reportRevenue(String seqId, String eventName, String currencyCode, String realPrice, HashMap<String, String> params, String extraJson);

    String getUAID();
}
