// Stand-in for Cloud Firestore's Transaction: reads from the in-memory store and collects updates
// that are applied together when the function returns.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Transaction {

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    /** Fields to set, by document path. */
    private final LinkedHashMap<String, Map<String, Object>> updates = new LinkedHashMap<>();

    Transaction() {
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return new DocumentSnapshot(documentRef.getId(), FirebaseFirestore.read(documentRef.path));
    }

    public Transaction update(DocumentReference documentRef, String field, Object value) {
        Map<String, Object> fields = updates.get(documentRef.path);
        if (fields == null) {
            fields = new HashMap<>();
            updates.put(documentRef.path, fields);
        }
        fields.put(field, value);
        return this;
    }

    /** Applies all updates, or none when a document is missing; the caller holds the store's lock. */
    void commit() throws FirebaseFirestoreException {
        for (String path : updates.keySet()) {
            if (FirebaseFirestore.read(path) == null) {
                throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path);
            }
        }
        for (Map.Entry<String, Map<String, Object>> entry : updates.entrySet()) {
            FirebaseFirestore.update(entry.getKey(), entry.getValue());
        }
    }
}
