/* Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database). */
package com.google.firebase.database;

import java.util.Objects;

/**
 * A location, optionally filtered to the children whose child orderBy equals equalTo. Children
 * always come in key order.
 */
public class Query {
    final String path;
    final String orderBy;
    final String equalTo;

    Query(String path, String orderBy, String equalTo) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    /**
     * Without equalTo this changes nothing here, since Store's view ignores orderBy; the real
     * client orders the children by that child's value.
     */
    public Query orderByChild(String key) {
        return new Query(path, key, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Store.addValueListener(this, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.addValueListener(this, listener, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Store.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Store.removeListener(this, listener, null);
    }

    public void removeEventListener(ChildEventListener listener) {
        Store.removeListener(this, null, listener);
    }

    boolean sameAs(Query other) {
        return path.equals(other.path) && Objects.equals(orderBy, other.orderBy)
                && Objects.equals(equalTo, other.equalTo);
    }
}
