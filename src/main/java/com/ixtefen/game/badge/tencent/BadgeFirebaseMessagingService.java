/*
 * A Firebase messaging service in which most callbacks first pass the event to AOVPushHandle, with
 * this service as context, and then let the superclass process it as usual.
 */
package com.ixtefen.game.badge.tencent;

import android.content.Intent;

import com.ixtefen.game.badge.AOVPushHandle;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvitix.push.INTLFirebaseMessagingService;

public class BadgeFirebaseMessagingService extends INTLFirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AOVPushHandle.onMessageReceived(this, remoteMessage);
        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onDeletedMessages() {
        AOVPushHandle.onDeletedMessages(this);
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        AOVPushHandle.onMessageSent(this, s);
        super.onMessageSent(s);
    }


    @Override
    public void onSendError(String s, Exception e) {
        AOVPushHandle.onSendError(this, s, e);
        super.onSendError(s, e);
    }

    @Override
    public void onNewToken(String s) {
        AOVPushHandle.onNewToken(this, s);
        super.onNewToken(s);
    }

    @Override
    protected Intent getStartCommandIntent(Intent originalIntent) {
        // The order is reversed here: the superclass transforms the intent first, then
        // AOVPushHandle receives that result. Whatever AOVPushHandle returns is the intent that
        // gets used.
        originalIntent = super.getStartCommandIntent(originalIntent);
        return AOVPushHandle.getStartCommandIntent(this, originalIntent);
    }

    @Override
    public void handleIntent(Intent intent) {
        // AOVPushHandle sees the raw intent before the superclass dispatches it to the typed
        // callbacks above.
        AOVPushHandle.handleIntent(this, intent);
        super.handleIntent(intent);
    }

}
