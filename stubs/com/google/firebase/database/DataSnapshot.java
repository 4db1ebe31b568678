// Stand-in for Firebase Realtime Database's DataSnapshot: a private copy of one node of the in-memory tree.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = FirebaseDatabase.copy(node);
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    /** String, Boolean, Long, Double, HashMap or ArrayList; null when the node is empty. */
    public Object getValue() {
        return FirebaseDatabase.toJava(node);
    }

    /** The value as the given class; numbers convert to Long, Integer or Double. */
    public <T> T getValue(Class<T> valueType) {
        Object value = getValue();
        if (value instanceof Number) {
            Number number = (Number) value;
            if (valueType == Long.class) {
                value = number.longValue();
            } else if (valueType == Integer.class) {
                value = number.intValue();
            } else if (valueType == Double.class) {
                value = number.doubleValue();
            }
        }
        return valueType.cast(value);
    }

    public DataSnapshot child(String path) {
        Object child = node;
        String childPath = FirebaseDatabase.join("", path);
        for (String childKey : FirebaseDatabase.keys(childPath)) {
            child = child instanceof Map ? ((Map<?, ?>) child).get(childKey) : null;
        }
        return new DataSnapshot(FirebaseDatabase.lastKey(childPath), child);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }
}
