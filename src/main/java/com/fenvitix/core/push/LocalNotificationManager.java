/*
 * Creates the notification channel that local notifications are posted on, once per call to
 * initialize.
 */
package com.fenvitix.core.push;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Sets up the channel that the game's local notifications are posted on.
 */
public class LocalNotificationManager {
    static final String CHANNEL_ID = "INTLLocalNotification";

    public void initialize(Activity activity) {
        // Channels exist only from API 26 (Android 8.0), so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id also serves as its visible name; creating a channel whose id already
            // exists does not add a second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
