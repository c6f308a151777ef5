// Stand-in for Firebase Realtime Database's Transaction (com.google.firebase:firebase-database): a
// handler's read-modify-write of one node, which FirebaseDatabase runs as one step on its tree.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    /** What the handler decided: write the node's new value, or leave the node as it is. */
    public static class Result {
        final boolean success;
        final Object node;

        Result(boolean success, Object node) {
            this.success = success;
            this.node = node;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData.node);
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
