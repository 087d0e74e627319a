// Stand-in for Firebase Realtime Database's DataSnapshot: the value stored at a path when it was read.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    // Null when nothing is stored; a stored value of another type throws ClassCastException.
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
