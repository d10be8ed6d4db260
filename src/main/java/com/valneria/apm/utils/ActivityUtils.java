/*
 * Finds the foreground activity by reflection. It reads ActivityThread's private mActivities map
 * and returns the activity of the first record whose private paused flag is false.
 * getCurrentActivityName wraps that lookup and also caches the result in a public static field.
 */
package com.valneria.apm.utils;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.Map;

public class ActivityUtils {
    public static String currentActivityName = "";

    public static Activity getCurrentActivity() {

        Activity currentActivity = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);

            // When several records are unpaused, the map's iteration order decides which one is
            // returned.
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    currentActivity = (Activity) activityField.get(activityRecord);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentActivity;
    }

    public static String getCurrentActivityName() {
        Activity curAc = getCurrentActivity();
        // Reset to "NA" before the lookup result is checked, so a failed lookup replaces the last
        // known name rather than keeping it.
        currentActivityName = "NA";
        if (curAc != null && curAc.getComponentName() != null) {
            currentActivityName = curAc.getComponentName().getClassName();
        }
        return currentActivityName;
    }
}
