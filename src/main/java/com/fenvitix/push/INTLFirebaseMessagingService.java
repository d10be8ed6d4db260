package com.fenvitix.push;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * The SDK's push service: the Firebase Messaging service that a game's own service extends, so
 * that each Firebase callback reaches it and then the Firebase base class.
 */
public class INTLFirebaseMessagingService extends FirebaseMessagingService {
}
