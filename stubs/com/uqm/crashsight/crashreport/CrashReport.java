/*
 * postException merges user data, then extraInfo, then the callback's map, with later keys
 * winning. It does nothing until initCrashReport runs, or after closeCrashReport until
 * startCrashReport. The context and debug arguments are ignored.
 */
package com.uqm.crashsight.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the crash-report SDK (a reporting service, not part of this project). It keeps
 * the settings, the user data and the reports posted while it runs; each report gets the extra
 * data of the crash callback that the app set. Nothing is sent anywhere.
 */
public class CrashReport {
    public static String serverUrl;
    public static String appId;
    public static boolean running;
    public static final Map<String, String> userData = new HashMap<String, String>();
    public static final List<Report> reports = new ArrayList<Report>();
    private static UserStrategy userStrategy;

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void initCrashReport(Context context, String id, boolean debug, UserStrategy strategy) {
        appId = id;
        userStrategy = strategy;
        running = true;
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static void closeCrashReport() {
        running = false;
    }

    public static void startCrashReport() {
        running = appId != null;
    }

    public static void postException(int category, String errorType, String errorMessage, String stack,
                                     Map<String, String> extraInfo) {
        if (!running) {
            return;
        }
        Map<String, String> data = new HashMap<String, String>(userData);
        if (extraInfo != null) {
            data.putAll(extraInfo);
        }
        byte[] extraDatas = null;
        CrashHandleCallback callback = userStrategy == null ? null : userStrategy.callback;
        if (callback != null) {
            Map<String, String> callbackData = callback.onCrashHandleStart(category, errorType, errorMessage, stack);
            if (callbackData != null) {
                data.putAll(callbackData);
            }
            extraDatas = callback.onCrashHandleStart2GetExtraDatas(category, errorType, errorMessage, stack);
        }
        reports.add(new Report(category, errorType, errorMessage, stack, data, extraDatas));
    }

    public static class UserStrategy {
        private CrashHandleCallback callback;

        public UserStrategy(Context context) {
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
        }
    }

    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String stack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String stack) {
            return null;
        }
    }

    /** One report as the SDK would send it. */
    public static class Report {
        public final int category;
        public final String errorType, errorMessage, stack;
        public final Map<String, String> data;
        public final byte[] extraDatas;

        Report(int category, String errorType, String errorMessage, String stack, Map<String, String> data,
               byte[] extraDatas) {
            this.category = category;
            this.errorType = errorType;
            this.errorMessage = errorMessage;
            this.stack = stack;
            this.data = data;
            this.extraDatas = extraDatas;
        }
    }
}
