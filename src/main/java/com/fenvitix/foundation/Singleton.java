/*
 * Lazily creates one instance per class and caches it in a map shared by the whole process.
 */
package com.fenvitix.foundation;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per class, made with its no-arg constructor on first use.
 */
public class Singleton {
    private static final Map<Class<?>, Object> sInstances = new HashMap<>();

    /**
     * Synchronized so that two threads asking for the same class get the same object.
     */
    public static synchronized <T> T getSingleton(Class<T> clazz) {
        Object instance = sInstances.get(clazz);
        if (instance == null) {
            try {
                // Needs an accessible no-arg constructor; when creation fails nothing is cached,
                // so the next call tries again.
                instance = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
            sInstances.put(clazz, instance);
        }
        return clazz.cast(instance);
    }
}
