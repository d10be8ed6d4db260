/*
 * A foreground service keeps the app's process in the foreground while the Google sign-in activity
 * runs over it. The static start and stop helpers send it an Intent. onStartCommand builds a
 * minimal notification on a minimum-importance channel, titled with the app's label and using its
 * icon, and calls startForeground. If that fails, the service stops itself.
 */
package com.fenvitix.auth;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.fenvitix.foundation.INTLLog;

public class GoogleKeepAliveService extends Service {
    /**
     * Id passed to startForeground, which rejects an id of 0.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Used as both the channel id and its user-visible name.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "ForegroundService";

    /**
     * From API 26 on, startForegroundService requires the service to call startForeground shortly
     * after starting, which onStartCommand does. Older versions use a plain startService.
     */
    public static void start(Activity activity) {
        Intent serviceIntent = new Intent(activity, GoogleKeepAliveService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            activity.startForegroundService(serviceIntent);
        } else {

            activity.startService(serviceIntent);
        }
    }

    public static void stop(Activity activity) {
        Intent serviceIntent = new Intent(activity, GoogleKeepAliveService.class);
        activity.stopService(serviceIntent);
    }

    /**
     * Any failure in building the notification or in startForeground is caught and the service
     * stops itself instead of running without a notification.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        INTLLog.d("GoogleKeepAliveService::onStartCommand");
        Notification notification;
        try {
            notification = getNotification();
            startForeground(NOTIFICATION_ID, notification);
        } catch (Throwable e) {
            INTLLog.e("GoogleKeepAliveService onStartCommand failed: " + e.getMessage());
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private Notification getNotification() {
        setupNotificationChannel();
        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getApplicationName())
                .setSmallIcon(getApplicationIcon())
                .build();
    }


    /**
     * Below API 26 there are no notification channels, so nothing is created. Otherwise the
     * channel is created only when it does not exist yet, so repeated starts reuse it.
     */
    private void setupNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_MIN));
            }
        }
    }


    /**
     * Returns 0 when the app info cannot be read; the log warns that the foreground start may fail
     * with that icon.
     */
    private int getApplicationIcon() {
        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            return applicationInfo.icon;
        } catch (Throwable e) {
            INTLLog.e("getApplicationIcon failed, cause=" + e.getClass().getSimpleName() + ", message=" + e.getMessage() + ", foreground service may failed to start");
            return 0;
        }
    }

    /**
     * Falls back to the title "GoogleAuth" when the app label cannot be loaded.
     */
    private CharSequence getApplicationName() {
        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            return applicationInfo.loadLabel(packageManager);
        } catch (Throwable e) {
            INTLLog.e("getApplicationName failed, cause=" + e.getClass().getSimpleName() + ", message=" + e.getMessage());
            return "GoogleAuth";
        }
    }

    /**
     * Returning null makes the service start-only; binding to it is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
