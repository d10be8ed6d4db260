package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer analytics SDK (an analytics service that can't be had here): it keeps
 * what it is handed, so a test can read what the app would have reported. Sends nothing.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public boolean debugLog;
    public String customerUserId;
    public String imeiData;
    public String androidIdData;
    public String gcmProjectNumber;
    public Application trackingApplication;
    public String devKey;
    /** Each tracked event: its name and values. */
    public final List<Event> events = new ArrayList<Event>();

    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void setImeiData(String imei) {
        this.imeiData = imei;
    }

    public void setAndroidIdData(String androidId) {
        this.androidIdData = androidId;
    }

    public void setGCMProjectNumber(String projectNumber) {
        this.gcmProjectNumber = projectNumber;
    }

    public void startTracking(Application application, String devKey) {
        this.trackingApplication = application;
        this.devKey = devKey;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, eventValues));
    }
}
