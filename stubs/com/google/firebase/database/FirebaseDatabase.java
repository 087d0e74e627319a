// Stand-in for Firebase Realtime Database's FirebaseDatabase: a small in-memory tree in this
// process. Writes and reads really happen; nothing is sent anywhere or kept after the process ends.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    // Inner nodes are maps from child key to child value; anything else is a leaf value.
    private Object root;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, copy(value));
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> children = node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
        String key = path.get(index);
        Object child = put(children.get(key), path, index + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : children;
    }

    // Maps are copied so that neither the writer nor a reader shares the stored tree.
    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = copy(entry.getValue());
            if (child != null) {
                result.put(String.valueOf(entry.getKey()), child);
            }
        }
        return result.isEmpty() ? null : result;
    }
}
