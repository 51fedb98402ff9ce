/* Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database). */
package com.google.firebase.database;

import java.util.Locale;

/**
 * A '/' separated location in the tree; "" is the root.
 */
public class DatabaseReference extends Query {
    private static long lastPushId;

    DatabaseReference(String path) {
        super(path, null, null);
    }

    public DatabaseReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String key : Store.keys(pathString)) {
            if (childPath.length() > 0) childPath.append('/');
            childPath.append(key);
        }
        return new DatabaseReference(childPath.toString());
    }

    /**
     * A new child key: the time in microseconds, zero-padded and kept increasing, so later keys
     * sort after earlier ones.
     */
    public DatabaseReference push() {
        lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        return child(String.format(Locale.ROOT, "-%019d", lastPushId));
    }

    /**
     * Replaces the value here; null removes it, and parents left empty go with it.
     */
    public void setValue(Object value) {
        Store.write(path, Beans.toNode(value));
    }

    /**
     * The in-memory tree takes every write, so the listener, called later on the main thread as by
     * the real client, always gets a null error.
     */
    public void setValue(Object value, CompletionListener listener) {
        setValue(value);
        Store.post(() -> listener.onComplete(null, this));
    }

    /**
     * Runs the handler on the value here at once; what it returns is written, and onComplete
     * follows on the main thread with the value then stored.
     */
    public void runTransaction(Transaction.Handler handler) {
        // doTransaction runs once here, on the calling thread; the real client may run it several
        // times.
        MutableData result = handler.doTransaction(new MutableData(Store.at(Store.root(), path))).data;
        boolean committed = result != null;
        if (committed) Store.write(path, result.node);
        DataSnapshot snapshot = new DataSnapshot(this, Store.at(Store.root(), path));
        Store.post(() -> handler.onComplete(null, committed, snapshot));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
