// Stand-in for Firebase Realtime Database's MutableData (com.google.firebase:firebase-database): the
// node a transaction handler reads and sets, a copy of the tree's until the transaction writes it.
package com.google.firebase.database;

public class MutableData {
    Object node;

    MutableData(Object node) {
        this.node = node;
    }

    /** The node as the tree keeps it (a Map for a subtree, else String, Long, Double or Boolean), or null. */
    public Object getValue() {
        return node;
    }

    /** Sets the value (an object is mapped to a subtree); null removes the node. */
    public void setValue(Object value) {
        try {
            node = FirebaseDatabase.toTree(value);
        } catch (RuntimeException e) {
            throw new DatabaseException("Failed to map " + value.getClass().getName(), e);
        }
    }
}
