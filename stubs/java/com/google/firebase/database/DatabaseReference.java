// Stand-in for Firebase Realtime Database's DatabaseReference (com.google.firebase:firebase-database):
// a location in the in-process tree kept by FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(database, childPath);
    }

    @Override
    public String getKey() {
        return super.getKey();
    }

    /** Writes the value (an object is mapped to a subtree) over this location; null removes it. */
    public void setValue(Object value) {
        Object node;
        try {
            node = FirebaseDatabase.toTree(value);
        } catch (RuntimeException e) {
            throw new DatabaseException("Failed to map " + value.getClass().getName(), e);
        }
        database.write(path, node);
    }

    /** Runs the handler's read-modify-write of this location as one step (see FirebaseDatabase.transact). */
    public void runTransaction(Transaction.Handler handler) {
        database.transact(path, handler);
    }
}
