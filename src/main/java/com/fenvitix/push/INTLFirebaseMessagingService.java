package com.fenvitix.push;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * The SDK's push service: the Firebase Messaging service that a game's own push service extends;
 * each callback that the game's service passes on goes to Firebase Messaging.
 */
public class INTLFirebaseMessagingService extends FirebaseMessagingService {
}
