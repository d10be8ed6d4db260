/*
 * Reads Android system properties by reflection on android.os.SystemProperties.get(String). The
 * method handle is resolved when the singleton is built and stored statically, and getProperty
 * turns every failure into an empty string.
 */
package com.tencent.tme.live.systemui;

import com.tencent.tme.live.logging.TmeLog;

import java.lang.reflect.Method;

public class SystemPropertyReader {
    public static SystemPropertyReader instance;

    public static Method getMethod;

    /**
     * Double-checked lazy creation: the first call builds the reader, whose constructor resolves
     * the get method.
     */
    public static SystemPropertyReader getInstance() {
        if (instance == null) {
            synchronized (SystemPropertyReader.class) {
                if (instance == null) {
                    instance = new SystemPropertyReader();
                }
            }
        }

        return instance;
    }

    public SystemPropertyReader() {
        getMethod = findGetMethod(loadClass("android.os.SystemProperties"));
    }

    /**
     * Returns "" for a null key, an unresolved method, a null result or any invocation error.
     * Otherwise it returns the value trimmed, so " 1 " becomes "1".
     */
    public final String getProperty(String key) {
        String value;
        String defaultValue = "";
        if (key == null) return defaultValue;
        try {
            if (getMethod != null) {
                value = (String) getMethod.invoke(null, new Object[]{key});
            } else {
                value = null;
            }
            return value != null ? value.trim() : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Tries Class.forName first and falls back to the system class loader, logging each miss.
     * Returns null when both fail, which findGetMethod accepts.
     */
    public final Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            TmeLog.error("c", e.getMessage(), null);
            try {
                return ClassLoader.getSystemClassLoader().loadClass(className);
            } catch (ClassNotFoundException e2) {
                TmeLog.error("c", e2.getMessage(), null);
                return null;
            }
        }
    }

    public final Method findGetMethod(Class cls) {
        Method method = null;
        if (cls != null) {
            try {
                method = cls.getMethod("get", new Class[]{String.class});
            } catch (Exception e) {
                TmeLog.error("c", e.getMessage(), null);
            }
        }
        return method;
    }

}
