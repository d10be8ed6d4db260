package com.google.firebase.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Firebase Messaging's service (the push service is not part of this project). The
 * system starts it with each delivered event: a notification message ("gcm.n.e" = "1") is shown
 * as a notification, any other message goes to onMessageReceived; deleted, sent, send-error and
 * new-token events go to their callbacks.
 */
public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String CHANNEL_ID = "fcm_fallback_notification_channel";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The intent is handled here on the main thread before the service stops. Firebase
            // handles each one on a background worker thread.
            handleIntent(getStartCommandIntent(intent));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    protected Intent getStartCommandIntent(Intent originalIntent) {
        return originalIntent;
    }

    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(extras.getString("token"));
            return;
        }
        String type = extras.getString("message_type", "gcm");
        if ("deleted_messages".equals(type)) {
            onDeletedMessages();
        } else if ("send_event".equals(type)) {
            onMessageSent(extras.getString("google.message_id"));
        } else if ("send_error".equals(type)) {
            onSendError(extras.getString("google.message_id"), new Exception(extras.getString("error")));
        } else if ("1".equals(extras.getString("gcm.n.e")) || "1".equals(extras.getString("gcm.notification.e"))) {
            // Notification messages are shown even with the app in the foreground, where Firebase
            // passes them to onMessageReceived instead.
            showNotification(extras);
        } else {
            onMessageReceived(new RemoteMessage(extras));
        }
    }

    private void showNotification(Bundle extras) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Miscellaneous",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Only title and body are used, with the platform's default icon, while Firebase also
        // applies the manifest's defaults and other display fields.
        builder.setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(extras.getString("gcm.n.title"))
                .setContentText(extras.getString("gcm.n.body"))
                .setAutoCancel(true);
        manager.notify("FCM-Notification:" + System.currentTimeMillis(), 0, builder.build());
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onNewToken(String token) {
    }
}
