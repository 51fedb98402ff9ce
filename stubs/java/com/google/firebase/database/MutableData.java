/* Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database). */
package com.google.firebase.database;

/**
 * The value a transaction handler reads and replaces.
 */
public class MutableData {
    Object node;

    MutableData(Object node) {
        this.node = node;
    }

    public Object getValue() {
        return Beans.toPlain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Beans.convert(node, valueType);
    }

    public void setValue(Object value) {
        node = Beans.toNode(value);
    }
}
