// Stand-in for Firebase Realtime Database's DatabaseError: the in-memory tree never fails, so
// nothing here creates one.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
