/*
 * Stand-in for com.google.firebase.database.ChildEventListener (Firebase Database is not served):
 * told of changes among the children of one location. Calls come on the main thread.
 */
package com.google.firebase.database;

public interface ChildEventListener {

    /** A child is there: each existing child when the listener is added, then each new one. */
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    /** Never called here: children are kept in key order, which a write does not change. */
    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    /** Never called here: the in-memory tree denies no read. */
    void onCancelled(DatabaseError error);
}
