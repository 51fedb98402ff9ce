/* Stand-in for the Firebase Cloud Messaging client (com.google.firebase:firebase-messaging). */
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

/**
 * The result of FirebaseMessaging.getToken(): listeners get the token on the main thread.
 */
public class TokenTask {
    private final String token;

    TokenTask(String token) {
        this.token = token;
    }

    public TokenTask addOnSuccessListener(OnTokenListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(token));
        return this;
    }
}
