/* Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database). */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The one tree of this process and the listeners on it. A node is null (absent), a String, Long,
 * Double or Boolean, or a non-empty TreeMap of child nodes by key. Writes copy the maps along the
 * written path instead of changing them, so snapshots can keep old nodes as they were.
 */
final class Store {
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean single;
        boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean single) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.single = single;
        }
    }

    private Store() {
    }

    static List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    static Object at(Object node, String path) {
        for (String key : keys(path)) {
            node = children(node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    static void write(String path, Object node) {
        Object before = root;
        root = replace(root, keys(path), 0, node);
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.single) continue;
            Object oldView = view(before, registration.query);
            Object newView = view(root, registration.query);
            if (Objects.equals(oldView, newView)) continue;
            if (registration.valueListener != null) {
                deliverValue(registration, newView);
            } else {
                deliverChildren(registration, children(oldView), children(newView));
            }
        }
    }

    static void addValueListener(Query query, ValueEventListener listener, boolean single) {
        Registration registration = new Registration(query, listener, null, single);
        registrations.add(registration);
        deliverValue(registration, view(root, query));
    }

    static void addChildListener(Query query, ChildEventListener listener) {
        Registration registration = new Registration(query, null, listener, false);
        registrations.add(registration);
        deliverChildren(registration, Collections.<String, Object>emptyMap(), children(view(root, query)));
    }

    static void removeListener(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.valueListener == valueListener && registration.childListener == childListener
                    && registration.query.sameAs(query)) {
                remove(registration);
            }
        }
    }

    private static void remove(Registration registration) {
        registration.active = false;
        registrations.remove(registration);
    }

    private static Object replace(Object node, List<String> keys, int index, Object value) {
        if (index == keys.size()) return value;
        if (value == null && !(node instanceof Map)) return node;
        TreeMap<String, Object> map = new TreeMap<>(children(node));
        String key = keys.get(index);
        Object child = replace(map.get(key), keys, index + 1, value);
        if (child == null) map.remove(key);
        else map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    /**
     * The node at the query's path, or for orderByChild(k).equalTo(v) the children whose child k is
     * v (null when none).
     */
    private static Object view(Object tree, Query query) {
        Object node = at(tree, query.path);
        if (query.orderBy == null || query.equalTo == null) return node;
        TreeMap<String, Object> matches = new TreeMap<>();
        for (Map.Entry<String, Object> entry : children(node).entrySet()) {
            if (query.equalTo.equals(children(entry.getValue()).get(query.orderBy))) {
                matches.put(entry.getKey(), entry.getValue());
            }
        }
        return matches.isEmpty() ? null : matches;
    }

    /**
     * Nothing in this stub ever calls onCancelled; the real client calls it when the server denies
     * a read.
     */
    private static void deliverValue(Registration registration, Object node) {
        DataSnapshot snapshot = new DataSnapshot(registration.query.getRef(), node);
        post(registration, () -> {
            if (registration.single) remove(registration);
            registration.valueListener.onDataChange(snapshot);
        });
    }

    /**
     * Removed children first, then added and changed ones in key order, each with the key before
     * it in the new children.
     */
    private static void deliverChildren(Registration registration, Map<String, Object> before, Map<String, Object> after) {
        ChildEventListener listener = registration.childListener;
        DatabaseReference ref = registration.query.getRef();
        for (Map.Entry<String, Object> entry : before.entrySet()) {
            if (!after.containsKey(entry.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
                post(registration, () -> listener.onChildRemoved(snapshot));
            }
        }
        // Children here always stay in key order, so onChildMoved is never sent; the real client
        // sends it when a child's ordering value changes.
        String previousKey = null;
        for (Map.Entry<String, Object> entry : after.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
            String previous = previousKey;
            if (!before.containsKey(entry.getKey())) {
                post(registration, () -> listener.onChildAdded(snapshot, previous));
            } else if (!before.get(entry.getKey()).equals(entry.getValue())) {
                post(registration, () -> listener.onChildChanged(snapshot, previous));
            }
            previousKey = entry.getKey();
        }
    }

    /**
     * Runs the call on the main thread later, as the real client does, unless the listener has
     * been removed by then.
     */
    private static void post(Registration registration, Runnable call) {
        post(() -> {
            if (registration.active) call.run();
        });
    }

    static void post(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }

    static Object root() {
        return root;
    }
}
