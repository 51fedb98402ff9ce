/* Stand-in for the Firebase Cloud Messaging client (com.google.firebase:firebase-messaging). */
package com.google.firebase.messaging;

/**
 * Receives the token from TokenTask.addOnSuccessListener.
 */
public interface OnTokenListener {
    void onSuccess(String token);
}
