/* Stand-in for the Firebase Cloud Messaging client (com.google.firebase:firebase-messaging). */
package com.google.firebase.messaging;

import java.util.UUID;

/**
 * Gives the device's registration token: a random id made once per process.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    /**
     * Real tokens survive process restarts.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        if (instance == null)
            instance = new FirebaseMessaging();
        return instance;
    }

    public TokenTask getToken() {
        return new TokenTask(token);
    }
}
