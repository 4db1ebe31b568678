// Stand-in for Cloud Firestore's SnapshotMetadata. The in-memory store is the server itself, so no
// snapshot comes from a local cache.
package com.google.firebase.firestore;

public class SnapshotMetadata {

    SnapshotMetadata() {
    }

    public boolean isFromCache() {
        return false;
    }
}
