// Stand-in for Firebase Realtime Database's DatabaseException (com.google.firebase:firebase-database):
// thrown when a value can't be mapped to or from the tree.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
