// Stand-in for a Firebase Realtime Database snapshot (com.google.firebase:firebase-database): the
// value of a location when a listener was called.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** Null, Long, Double, Boolean, String, or a new HashMap of these for an object. */
    public Object getValue() {
        return copy(value);
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map))
            return node;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet())
            map.put((String) entry.getKey(), copy(entry.getValue()));
        return map;
    }
}
