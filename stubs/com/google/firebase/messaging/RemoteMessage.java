package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Stand-in for Firebase Messaging's message type (the push service is not part of this project).
 * It holds the extras of the intent that delivered the message.
 */
public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
