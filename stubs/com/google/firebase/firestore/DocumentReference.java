// Stand-in for Cloud Firestore's DocumentReference: a path into the in-memory document store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public class DocumentReference {

    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        String collectionFullPath = path + "/" + Objects.requireNonNull(collectionPath);
        return new CollectionReference(FirebaseFirestore.checkPath(collectionFullPath, false));
    }

    /** Replaces the whole document. */
    public Task<Void> set(Map<String, Object> data) {
        FirebaseFirestore.write(path, data);
        return FirebaseFirestore.complete(null);
    }

    /** With SetOptions.merge(): writes the given fields and keeps the document's other fields. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        synchronized (FirebaseFirestore.LOCK) {
            FirebaseFirestore.merge(path, data);
            FirebaseFirestore.changed();
        }
        return FirebaseFirestore.complete(null);
    }

    /** Sets one field; fails with NOT_FOUND when the document does not exist. */
    public Task<Void> update(String field, Object value) {
        try {
            synchronized (FirebaseFirestore.LOCK) {
                FirebaseFirestore.update(path, Collections.singletonMap(field, value));
                FirebaseFirestore.changed();
            }
        } catch (FirebaseFirestoreException e) {
            return FirebaseFirestore.complete(e);
        }
        return FirebaseFirestore.complete(null);
    }

    public Task<Void> delete() {
        FirebaseFirestore.write(path, null);
        return FirebaseFirestore.complete(null);
    }

    /** Gives the document (a snapshot that does not exist when missing), then each change, until removed. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return FirebaseFirestore.listen(new FirebaseFirestore.Watch(path, listener, null));
    }
}
