/*
 * Calls a static method found by class name, method name and parameter types through reflection.
 * Only methods declared on that class itself are found, private ones included. Any failure is
 * logged and yields null, so null cannot be told apart from a method that returns null.
 */
package com.tencent.tme.live.emoji;

import com.tencent.tme.live.logging.TmeLog;

import java.lang.reflect.Method;

public class ReflectUtil2 {
    public static Object invokeStaticMethod(final String className, final String methodName, Class<?>[] parameterTypes, Object...params) {
        Object result = null;
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, parameterTypes);
            if (method != null) {
                method.setAccessible(true);
                // A null receiver is what invoke takes for a static method.
                result = method.invoke(null, params);
            }
        } catch (Exception e) {
            TmeLog.error("ReflectUtil", "invokeStaticMethod got Exception:", e);
        }
        return result;
    }
}
