package com.fenvitix.tools;

import com.fenvitix.foundation.INTLLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the plugins by class name; null when the class is missing or not of the asked type.
 */
public class INTLModules {
    private static final INTLModules sInstance = new INTLModules();
    private final Map<String, Object> mCached = new HashMap<>();

    public static INTLModules getInstance() {
        return sInstance;
    }

    /** A new instance made with the class's no-arg constructor. */
    public Object getChannelInstance(Class<?> type, String className) {
        try {
            Class<?> clazz = Class.forName(className);
            return type.isAssignableFrom(clazz) ? clazz.newInstance() : null;
        } catch (Exception e) {
            INTLLog.w("no channel " + className + " : " + e);
            return null;
        }
    }

    /**
     * An instance made with the class's (String seqId) constructor; with cache set, the first
     * instance of the class is kept and handed out again.
     */
    public synchronized Object getChannelInstance(Class<?> type, String className, String seqId, boolean cache) {
        if (cache && mCached.containsKey(className)) {
            return mCached.get(className);
        }
        try {
            Class<?> clazz = Class.forName(className);
            if (!type.isAssignableFrom(clazz)) {
                return null;
            }
            Object instance = clazz.getConstructor(String.class).newInstance(seqId);
            if (cache) {
                mCached.put(className, instance);
            }
            return instance;
        } catch (Exception e) {
            INTLLog.w("[ " + seqId + " ] no channel " + className + " : " + e);
            return null;
        }
    }
}
