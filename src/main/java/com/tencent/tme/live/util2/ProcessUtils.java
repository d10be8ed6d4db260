/*
 * Looks up the current process's name and caches it in a static field, and checks whether a pid
 * runs under a given name. getProcessName tries Application.getProcessName when AppConfig.mode is
 * at least 28, then ActivityThread.currentProcessName by reflection, then the running-process
 * list, stopping at the first non-empty result.
 */
package com.tencent.tme.live.util2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.tme.live.connection.AppConfig;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class ProcessUtils {

    public static String cachedProcessName;

    public static String getProcessName(Context context) {
        // Only a non-empty name counts as cached, so after a null result the next call does the
        // full lookup again.
        if (!TextUtils.isEmpty(cachedProcessName))
            return cachedProcessName;
        if (AppConfig.mode >= 28)
            cachedProcessName = Application.getProcessName();
        if (!TextUtils.isEmpty(cachedProcessName))
            return cachedProcessName;
        // Fall back to ActivityThread.currentProcessName() via reflection
        try {
            // The class is loaded without initializing it; the method is static, so it is invoked
            // with a null receiver.
            Class clazz = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method method;
            String name = null;
            method = clazz.getDeclaredMethod("currentProcessName", new Class[0]);
            method.setAccessible(true);
            Object result = method.invoke(null, new Object[0]);
            // A non-String result leaves the name null, so the lookup falls through to the next
            // source.
            if (result instanceof String)
                name = (String)result;
            cachedProcessName = name;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            cachedProcessName = null;
        }
        if (!TextUtils.isEmpty(cachedProcessName))
            return cachedProcessName;
        // Last resort: look up the current pid among the running processes
        cachedProcessName = null;
        // A null context ends the lookup with null.
        if (context != null) {
            int pid = android.os.Process.myPid();
            // "activity" is the Context.ACTIVITY_SERVICE name.
            ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
            if (activityManager != null) {
                List list = activityManager.getRunningAppProcesses();
                if (list != null) {
                    Iterator<ActivityManager.RunningAppProcessInfo> iterator = list.iterator();
                    // The first entry whose pid matches sets the name; running out of entries
                    // leaves null.
                    while (true) {
                        if (iterator.hasNext()) {
                            ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
                            if (processInfo.pid == pid) {
                                cachedProcessName = processInfo.processName;
                                break;
                            }
                            continue;
                        }
                        cachedProcessName = null;
                        break;
                    }
                }
            }
        }
        return cachedProcessName;
    }

    /**
     * True only when the process with pid targetPid runs under exactly processName. A null name or
     * an unlisted pid gives false.
     */
    public static boolean matchesProcessName(Context context, int targetPid, String processName) {
        boolean matches = false;
        if (processName == null)
            return false;
        // Unlike getProcessName, this needs a non-null context and an available activity service.
        List list = ((ActivityManager)context.getSystemService("activity")).getRunningAppProcesses();
        if (list != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = list.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = iterator.next();
                // The search stops at the first entry with targetPid, and names are compared
                // case-sensitively.
                if (runningAppProcessInfo.pid == targetPid) {
                    if (runningAppProcessInfo.processName.equals(processName))
                        matches = true;
                    return matches;
                }
                continue;

            }
        }
        return matches;
    }
}
