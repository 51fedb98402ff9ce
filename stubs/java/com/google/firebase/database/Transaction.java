/* Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database). */
package com.google.firebase.database;

/**
 * What DatabaseReference.runTransaction runs: the handler decides the new value from the current
 * one, or aborts.
 */
public class Transaction {
    private Transaction() {
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    /**
     * The data to store, or null for an abort.
     */
    public static final class Result {
        final MutableData data;

        private Result(MutableData data) {
            this.data = data;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(resultData);
    }

    public static Result abort() {
        return new Result(null);
    }
}
