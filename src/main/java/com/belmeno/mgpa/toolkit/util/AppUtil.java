/*
 * Gets the current Application by reflecting on the framework's ActivityThread; if the lookup or
 * call throws, it logs the error and returns null.
 */
package com.belmeno.mgpa.toolkit.util;

import android.content.Context;

/**
 * The process's Application, as the framework holds it.
 */
public class AppUtil {
    public static Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            LogUtil.print("no application: " + e);
            return null;
        }
    }
}
