/*
 * Stand-in for com.google.firebase.database.DataSnapshot (Firebase Database is not served): the
 * value stored at one location when an event was raised.
 */
package com.google.firebase.database;

import com.google.gson.JsonElement;

public class DataSnapshot {

    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    /** The last segment of the location's path. */
    public String getKey() {
        return key;
    }

    /** The stored value mapped onto the given class, or null when nothing is stored. */
    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : FirebaseDatabase.GSON.fromJson(value, valueType);
    }
}
