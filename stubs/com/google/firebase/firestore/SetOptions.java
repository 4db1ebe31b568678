// Stand-in for Cloud Firestore's SetOptions: how set() writes into an existing document.
package com.google.firebase.firestore;

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    /** set() then changes only the given fields (maps merged field by field) and keeps the others. */
    public static SetOptions merge() {
        return MERGE;
    }
}
