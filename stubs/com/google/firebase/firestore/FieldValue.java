// Stand-in for Cloud Firestore's FieldValue: a marker the in-memory store replaces when it writes.
package com.google.firebase.firestore;

public final class FieldValue {

    static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    /** Stored as the java.util.Date of the write. */
    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
