// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {

    final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /** Keys may not hold '.', '#', '$', '[' or ']'. */
    public DatabaseReference child(String pathString) {
        if (pathString == null || pathString.matches(".*[.#$\\[\\]].*")) {
            throw new IllegalArgumentException("Invalid path: " + pathString);
        }
        return new DatabaseReference(FirebaseDatabase.join(path, pathString));
    }

    /** Replaces the node; null removes it. */
    public Task<Void> setValue(Object value) {
        Map<String, Object> values = new HashMap<>();
        values.put(path, value);
        FirebaseDatabase.write(values);
        return FirebaseDatabase.complete();
    }

    /** Replaces each child path of the map (it may hold '/') in one step. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(FirebaseDatabase.join(path, entry.getKey()), entry.getValue());
        }
        FirebaseDatabase.write(values);
        return FirebaseDatabase.complete();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Gives the node now, then again each time it changes. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(new FirebaseDatabase.Listening(path, listener, null));
        return listener;
    }

    /** Gives each child now as added, then each child added, changed or removed. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.listen(new FirebaseDatabase.Listening(path, null, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unlisten(path, listener);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }
}
