/*
 * Stand-in for com.google.firebase.database.DatabaseError (Firebase Database is not served): the
 * reason a listener was cancelled. The in-memory tree never cancels one, so none is made.
 */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
