// Stand-in for Cloud Firestore's DocumentSnapshot: a private copy of one document of the in-memory
// store as it was when the snapshot was taken.
package com.google.firebase.firestore;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {

    private static final SnapshotMetadata METADATA = new SnapshotMetadata();

    private final String id;
    private final HashMap<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = FirebaseFirestore.copy(data);
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    /** A copy of all fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return FirebaseFirestore.copy(data);
    }

    public boolean contains(String field) {
        return data != null && data.containsKey(field);
    }

    /** The field's value: Long, Double, String, Boolean, Date, HashMap or ArrayList; null if absent. */
    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    public Date getDate(String field) {
        return (Date) get(field);
    }

    public SnapshotMetadata getMetadata() {
        return METADATA;
    }
}
