/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth is not served). The sign-in
 * service is not rebuilt and the app calls no sign-in method, so no user is ever signed in and
 * getCurrentUser answers null.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    /** The signed-in user; nothing signs one in, so it stays null. */
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null when none is. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
