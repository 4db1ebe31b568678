// Stand-in for Cloud Firestore: an in-memory document store for running the app under Robolectric.
// One store serves the whole process. Writes apply at once; snapshot listeners and Task completions
// are posted on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    static final Object LOCK = new Object();

    /** Every document by its full path ("collection/doc/sub/doc"); sorting keeps a collection together. */
    private static final TreeMap<String, HashMap<String, Object>> DOCS = new TreeMap<>();
    private static final List<Watch> WATCHES = new ArrayList<>();
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(checkPath(collectionPath, false));
    }

    /** Runs the function on the main looper while no other write can happen, then applies its writes. */
    public <TResult> Task<TResult> runTransaction(final Transaction.Function<TResult> updateFunction) {
        final TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                TResult result;
                try {
                    synchronized (LOCK) {
                        Transaction transaction = new Transaction();
                        result = updateFunction.apply(transaction);
                        transaction.commit();
                        changed();
                    }
                } catch (Exception e) {
                    source.setException(e);
                    return;
                }
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    /** Empties the store and drops every listener. */
    public static void reset() {
        synchronized (LOCK) {
            DOCS.clear();
            for (Watch watch : WATCHES) {
                watch.active = false;
            }
            WATCHES.clear();
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A Task that completes on the main looper, failed when failure is not null. */
    static Task<Void> complete(final Exception failure) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    source.setResult(null);
                } else {
                    source.setException(failure);
                }
            }
        });
        return source.getTask();
    }

    /** Checks a slash-separated path: no empty segment; an even count for a document, odd for a collection. */
    static String checkPath(String path, boolean document) {
        if (path == null || path.isEmpty() || path.startsWith("/") || path.endsWith("/")
                || path.contains("//")) {
            throw new IllegalArgumentException("Invalid path: " + path);
        }
        if ((path.split("/").length % 2 == 0) != document) {
            throw new IllegalArgumentException("Invalid " + (document ? "document" : "collection")
                    + " reference: " + path);
        }
        return path;
    }

    /** A copy of the document's fields, or null when it does not exist. */
    static HashMap<String, Object> read(String path) {
        synchronized (LOCK) {
            return copy(DOCS.get(path));
        }
    }

    /** Replaces the document (delete when data is null) and tells the listeners. */
    static void write(String path, Map<String, Object> data) {
        synchronized (LOCK) {
            if (data == null) {
                DOCS.remove(path);
            } else {
                DOCS.put(path, copy(data));
            }
            changed();
        }
    }

    /** Sets the given fields of an existing document; the caller holds LOCK, then calls changed(). */
    static void update(String path, Map<String, Object> fields) throws FirebaseFirestoreException {
        HashMap<String, Object> data = DOCS.get(path);
        if (data == null) {
            throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path);
        }
        data.putAll(copy(fields));
    }

    /** Merges the fields into the document (creating it), nested maps field by field; the caller holds LOCK, then calls changed(). */
    static void merge(String path, Map<String, Object> fields) {
        if (!DOCS.containsKey(path)) {
            DOCS.put(path, new HashMap<String, Object>());
        }
        mergeInto(DOCS.get(path), copy(fields));
    }

    @SuppressWarnings("unchecked")
    private static void mergeInto(HashMap<String, Object> target, HashMap<String, Object> fields) {
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            Object old = target.get(entry.getKey());
            if (old instanceof HashMap && entry.getValue() instanceof HashMap) {
                mergeInto((HashMap<String, Object>) old, (HashMap<String, Object>) entry.getValue());
            } else {
                target.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Posts to each listener whose documents differ from what it was last given; caller holds LOCK. */
    static void changed() {
        for (Watch watch : WATCHES) {
            watch.capture();
        }
    }

    static ListenerRegistration listen(Watch watch) {
        synchronized (LOCK) {
            WATCHES.add(watch);
            watch.capture();
        }
        return watch;
    }

    /** The documents directly in a collection, by id, in id order. */
    static LinkedHashMap<String, HashMap<String, Object>> children(String collectionPath) {
        LinkedHashMap<String, HashMap<String, Object>> out = new LinkedHashMap<>();
        String prefix = collectionPath + "/";
        synchronized (LOCK) {
            // '0' follows '/', so this range holds exactly the paths under the collection.
            for (Map.Entry<String, HashMap<String, Object>> entry
                    : DOCS.subMap(prefix, collectionPath + "0").entrySet()) {
                String id = entry.getKey().substring(prefix.length());
                if (id.indexOf('/') < 0) {
                    out.put(id, copy(entry.getValue()));
                }
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, Object> copy(Map<String, Object> data) {
        return (HashMap<String, Object>) value(data);
    }

    /** The stored form of a value: whole numbers Long, decimals Double, maps HashMap, lists ArrayList. */
    static Object value(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value == FieldValue.SERVER_TIMESTAMP) {
            return new Date();
        }
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), value(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(value(item));
            }
            return list;
        }
        throw new IllegalArgumentException("Unsupported type: " + value.getClass().getName());
    }

    /** One snapshot listener on a document or a collection, with the documents it was last given. */
    static final class Watch implements ListenerRegistration {
        private final String path;
        private final EventListener<DocumentSnapshot> documentListener;
        private final EventListener<QuerySnapshot> queryListener;
        private LinkedHashMap<String, HashMap<String, Object>> last;
        volatile boolean active = true;

        Watch(String path, EventListener<DocumentSnapshot> documentListener,
              EventListener<QuerySnapshot> queryListener) {
            this.path = path;
            this.documentListener = documentListener;
            this.queryListener = queryListener;
        }

        @Override
        public void remove() {
            synchronized (LOCK) {
                active = false;
                WATCHES.remove(this);
            }
        }

        /** Takes the documents now and, when they changed, posts them with the changes; caller holds LOCK. */
        void capture() {
            final String id = path.substring(path.lastIndexOf('/') + 1);
            final LinkedHashMap<String, HashMap<String, Object>> now;
            if (documentListener != null) {
                now = new LinkedHashMap<>();
                HashMap<String, Object> data = DOCS.get(path);
                if (data != null) {
                    now.put(id, copy(data));
                }
            } else {
                now = children(path);
            }
            if (now.equals(last)) {
                return;
            }
            final LinkedHashMap<String, HashMap<String, Object>> before =
                    last == null ? new LinkedHashMap<String, HashMap<String, Object>>() : last;
            last = now;
            post(new Runnable() {
                @Override
                public void run() {
                    if (!active) {
                        return;
                    }
                    if (documentListener != null) {
                        documentListener.onEvent(new DocumentSnapshot(id, now.get(id)), null);
                    } else {
                        queryListener.onEvent(new QuerySnapshot(before, now), null);
                    }
                }
            });
        }
    }
}
