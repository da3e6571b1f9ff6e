/*
 * Stand-in for com.google.firebase.database.DatabaseReference (Firebase Database is not served):
 * one location in FirebaseDatabase's in-memory tree.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** The location at the given path below this one; the path may hold several "/" segments. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(database, childPath);
    }

    /**
     * Replaces whatever is stored here with the value: a String, number or Boolean, a Map, a List,
     * or an object whose fields are stored by name. Null removes it.
     */
    public void setValue(Object value) {
        database.write(path, value);
    }

    public void removeValue() {
        database.write(path, null);
    }

    /** Reports each child stored here now as added, then every later change among them. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(path, listener);
        return listener;
    }
}
