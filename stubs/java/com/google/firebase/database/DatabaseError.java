/* Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database). */
package com.google.firebase.database;

/**
 * A failed read. The in-memory tree never fails a read, so nothing here creates one.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
