/*
 * Answers whether the app runs as a 64-bit process on an arm64 CPU, and tracks when the whole app
 * moves between foreground and background. It reports each move to native code through
 * notifyBackground. The static initializer loads the native library, so the native method can be
 * called once the class is initialized. The lifecycle callbacks share the static isBackground
 * flag, so only real changes are reported, not every activity start or stop. Both foreground
 * checks read ActivityManager's list of running processes.
 */
package com.garlavel.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtil {

    private static final String TAG = "ProcessUtils";

    static {
        // If the library cannot be loaded, System.loadLibrary throws UnsatisfiedLinkError during
        // class initialization, so any use of this class fails.
        System.loadLibrary("NGameNative");
    }

    /**
     * Empty means not yet computed; after the first call it holds "1" or "0" and is reused.
     */
    private static String is64Bit = "";
    /**
     * The last state sent to native code. It starts false, so the first report comes only when the
     * app first goes to the background.
     */
    private static boolean isBackground = false;

    public static boolean is64Bit(Context context) {
        if (TextUtils.isEmpty(is64Bit)) {
            // Both checks must pass. For example, a 64-bit process on a device whose only 64-bit
            // ABI is x86_64 caches "0".
            is64Bit = is64BitProcess(context) && isCpuHasArm64() ? "1" : "0";
        }
        return TextUtils.equals(is64Bit, "1");
    }

    private static boolean isCpuHasArm64() {
        // On devices with only 32-bit ABIs this array is empty, so the method returns false.
        for (String cpubits : Build.SUPPORTED_64_BIT_ABIS) {
            Log.d(TAG, "cpubits : " + cpubits);
            if (TextUtils.equals(cpubits, "arm64-v8a")) {
                return true;
            }
        }
        return false;
    }


    private static boolean is64BitProcess(Context context) {
        // Process.is64Bit exists only from API 23; older systems fall back to the library path
        // check.
        if (Build.VERSION.SDK_INT >= 23) {
            return android.os.Process.is64Bit();
        }
        return isART64(context);
    }

    /**
     * Calls the hidden ClassLoader.findLibrary through reflection and treats a resolved "art" path
     * containing "lib64" as 64-bit. A null path or any reflection failure gives false.
     */
    private static boolean isART64(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Method method = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
            method.setAccessible(true);
            Object art = method.invoke(cl, "art");
            if (art != null) {
                return (((String) art).contains("lib64"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Registers callbacks that flip isBackground, and it must be called once with a non-null
     * Application. With null it only logs and tracks nothing.
     */
    public static void registerActivityLife(final Application application) {
        if (application == null) {
            Log.d(TAG, "registerActivityLife exception, context canot null");
            return;
        }

        //Monitor the state of the app to distinguish between foreground and background
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Reports foreground only when the last report was background, so starting a
                // second activity sends nothing.
                if (isBackground) {
                    isBackground = false;
                    notifyBackground(false);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // A stopped activity does not mean the app left the screen, because another of its
                // activities may be in front. The process list decides.
                boolean isForeGround = isAppForeground(application);
                Log.d(TAG, "onActivityStopped:" + activity + ",background:" + !isForeGround);
                if (!isForeGround) {
                    // Guards against reporting background again when several activities stop one
                    // after another.
                    if (isBackground == false) {
                        isBackground = true;
                        notifyBackground(true);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

    }

    public static native void notifyBackground(boolean background);

    /**
     * Matches every process whose name starts with the package name, so sub-processes such as
     * "pkg:remote" count too. A null context is treated as foreground. A null process list, or no
     * foreground match, gives false.
     */
    public static boolean isAppForeground(final Context context) {
        if (context == null) {
            Log.d(TAG, "isAppInBackground exception, context canot null");
            return true;
        }
        String packageName = context.getPackageName();
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();

        if (runningAppProcessInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
                if (processInfo.processName.startsWith(packageName)) {
                    Log.d(TAG, "processInfo:" + processInfo.processName + ",importance:" + processInfo.importance);
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    public static boolean isCurrentProcessForeground(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // While the keyguard restricts input, the process is never reported as foreground.
        if (km.inKeyguardRestrictedInputMode()) {
            return false;
        }
        int myPid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = mActivityManager.getRunningAppProcesses();
        if (processList != null) {
            for (ActivityManager.RunningAppProcessInfo process : processList) {
                // Only this process's own pid is examined. The loop breaks after it, whatever its
                // importance.
                if (process.pid != myPid) continue;
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

}
