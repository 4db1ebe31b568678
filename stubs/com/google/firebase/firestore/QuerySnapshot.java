// Stand-in for Cloud Firestore's QuerySnapshot: the documents of a collection of the in-memory store
// and what changed since the listener's previous snapshot.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {

    private final List<QueryDocumentSnapshot> documents = new ArrayList<>();
    private final List<DocumentChange> changes = new ArrayList<>();

    /** Documents now, by id in order; changes against before (removals first, then in order). */
    QuerySnapshot(LinkedHashMap<String, HashMap<String, Object>> before,
                  LinkedHashMap<String, HashMap<String, Object>> now) {
        for (Map.Entry<String, HashMap<String, Object>> entry : before.entrySet()) {
            if (!now.containsKey(entry.getKey())) {
                changes.add(new DocumentChange(DocumentChange.Type.REMOVED,
                        new QueryDocumentSnapshot(entry.getKey(), entry.getValue())));
            }
        }
        for (Map.Entry<String, HashMap<String, Object>> entry : now.entrySet()) {
            QueryDocumentSnapshot document = new QueryDocumentSnapshot(entry.getKey(), entry.getValue());
            documents.add(document);
            HashMap<String, Object> old = before.get(entry.getKey());
            if (old == null) {
                changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
            } else if (!old.equals(entry.getValue())) {
                changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document));
            }
        }
    }

    public List<DocumentChange> getDocumentChanges() {
        return new ArrayList<>(changes);
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<DocumentSnapshot>(documents);
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return new ArrayList<>(documents).iterator();
    }
}
