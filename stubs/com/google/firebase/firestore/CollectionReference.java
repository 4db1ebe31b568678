// Stand-in for Cloud Firestore's CollectionReference: a path into the in-memory document store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

public class CollectionReference {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    /** A new document with a random 20-character id. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return document(id.toString());
    }

    public DocumentReference document(String documentPath) {
        String documentFullPath = path + "/" + Objects.requireNonNull(documentPath);
        return new DocumentReference(FirebaseFirestore.checkPath(documentFullPath, true));
    }

    /** Reads the documents now; the result reports each of them as ADDED. */
    public Task<QuerySnapshot> get() {
        final TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        FirebaseFirestore.post(new Runnable() {
            @Override
            public void run() {
                source.setResult(new QuerySnapshot(new LinkedHashMap<String, HashMap<String, Object>>(),
                        FirebaseFirestore.children(path)));
            }
        });
        return source.getTask();
    }

    /** Gives the collection's documents (all ADDED), then each change, until removed. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return FirebaseFirestore.listen(new FirebaseFirestore.Watch(path, null, listener));
    }
}
