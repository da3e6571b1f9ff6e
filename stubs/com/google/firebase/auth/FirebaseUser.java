/*
 * Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth is not served): a signed-in
 * user, of which the app reads only the id.
 */
package com.google.firebase.auth;

public abstract class FirebaseUser {

    /** The user's unique id. */
    public abstract String getUid();
}
