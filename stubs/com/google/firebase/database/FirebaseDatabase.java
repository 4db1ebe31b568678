// Stand-in for Firebase Realtime Database: an in-memory tree of nodes for running the app under
// Robolectric. One tree serves the whole process. Writes apply at once; listener callbacks and Task
// completions are posted on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    static final Object LOCK = new Object();

    /** Children order: keys that are 32-bit integers first, by value, then the others as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    /** The tree: a node is a HashMap of its children or a String, Boolean, Long or Double; null if empty. */
    private static Object root;
    private static final List<Listening> LISTENINGS = new ArrayList<>();
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    /**
     * Needs no FirebaseApp to be set up first, unlike the Firebase SDK, whose getInstance throws
     * when no default app exists.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /**
     * The path is not checked for forbidden characters here, whereas the SDK's getReference throws
     * DatabaseException for them.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(join("", path));
    }

    /** Empties the tree and drops every listener. */
    public static void reset() {
        synchronized (LOCK) {
            root = null;
            for (Listening listening : LISTENINGS) {
                listening.active = false;
            }
            LISTENINGS.clear();
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Completes on the main looper with no server round trip, so unlike a real write this Task
     * never fails.
     */
    static Task<Void> complete() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    /** parent + "/" + child without empty segments; "" is the root. */
    static String join(String parent, String child) {
        StringBuilder path = new StringBuilder(parent);
        for (String key : child.split("/")) {
            if (!key.isEmpty()) {
                path.append(path.length() == 0 ? "" : "/").append(key);
            }
        }
        return path.toString();
    }

    static List<String> keys(String path) {
        return path.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(path.split("/"));
    }

    /** A copy of the node at path, or null. ".info/connected" is always true: the tree is in-process. */
    static Object read(String path) {
        if (path.equals(".info/connected")) {
            return Boolean.TRUE;
        }
        if (path.equals(".info/serverTimeOffset")) {
            return 0L;
        }
        synchronized (LOCK) {
            Object node = root;
            for (String key : keys(path)) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
            return copy(node);
        }
    }

    /** Sets each path of the map to its value (removes it for null) in one step; tells the listeners. */
    static void write(Map<String, Object> values) {
        synchronized (LOCK) {
            // Overlapping paths are applied in the map's iteration order; the SDK's updateChildren
            // throws when one path of an update is an ancestor of another.
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                root = put(root, keys(entry.getKey()), 0, value(entry.getValue()));
            }
            for (Listening listening : LISTENINGS) {
                listening.capture();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> keys, int index, Object value) {
        if (index == keys.size()) {
            return value;
        }
        HashMap<String, Object> map = node instanceof HashMap ? (HashMap<String, Object>) node
                : new HashMap<String, Object>();
        String key = keys.get(index);
        Object child = put(map.get(key), keys, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** The stored form of a value: whole numbers Long, decimals Double, maps and lists HashMap by key. */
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
        // Filled in from the local clock at write time, where Firebase uses the server's time.
        if (ServerValue.TIMESTAMP.equals(value)) {
            return System.currentTimeMillis();
        }
        HashMap<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = value(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = value(list.get(i));
                if (child != null) {
                    map.put(Integer.toString(i), child);
                }
            }
        } else {
            // Any other object is rejected here, where the SDK would map a bean's public fields
            // and getters to children.
            throw new IllegalArgumentException("Unsupported type: " + value.getClass().getName());
        }
        return map.isEmpty() ? null : map;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    /** A node as the app reads it: a HashMap, or an ArrayList when its keys are 0..n-1. */
    static Object toJava(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        // A list only when the keys are exactly 0 to n-1; the SDK also turns mostly filled integer
        // keys into a list with null in the gaps.
        boolean list = true;
        for (int i = 0; i < map.size() && list; i++) {
            list = map.containsKey(Integer.toString(i));
        }
        if (list) {
            ArrayList<Object> items = new ArrayList<>();
            for (int i = 0; i < map.size(); i++) {
                items.add(toJava(map.get(Integer.toString(i))));
            }
            return items;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            out.put((String) entry.getKey(), toJava(entry.getValue()));
        }
        return out;
    }

    static String lastKey(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static void listen(Listening listening) {
        synchronized (LOCK) {
            LISTENINGS.add(listening);
            listening.capture();
        }
    }

    /** Ends the listenings of this listener object at this path. */
    static void unlisten(String path, Object listener) {
        synchronized (LOCK) {
            for (Listening listening : new ArrayList<>(LISTENINGS)) {
                if (listening.path.equals(path)
                        && (listening.valueListener == listener || listening.childListener == listener)) {
                    listening.active = false;
                    LISTENINGS.remove(listening);
                }
            }
        }
    }

    /** A value or child listener at a path, with the node it was last given. */
    static final class Listening {
        final String path;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        volatile boolean active = true;
        private boolean delivered;
        private Object last;

        Listening(String path, ValueEventListener valueListener, ChildEventListener childListener) {
            this.path = path;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        /** Takes the node now and, when it changed, posts it to the listener; the caller holds LOCK. */
        void capture() {
            final Object now = read(path);
            if (delivered && Objects.equals(now, last)) {
                return;
            }
            final Object before = last;
            last = now;
            delivered = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        deliver(before, now);
                    }
                }
            });
        }

        /**
         * onChildMoved and onCancelled are never called here, and removals are reported before
         * additions and changes; the SDK calls onCancelled when access is denied.
         */
        private void deliver(Object before, Object now) {
            if (valueListener != null) {
                valueListener.onDataChange(new DataSnapshot(lastKey(path), now));
                return;
            }
            Map<String, Object> old = children(before);
            Map<String, Object> current = children(now);
            for (Map.Entry<String, Object> entry : old.entrySet()) {
                if (!current.containsKey(entry.getKey())) {
                    childListener.onChildRemoved(new DataSnapshot(entry.getKey(), entry.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> entry : current.entrySet()) {
                Object was = old.get(entry.getKey());
                DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                if (was == null) {
                    childListener.onChildAdded(snapshot, previous);
                } else if (!was.equals(entry.getValue())) {
                    childListener.onChildChanged(snapshot, previous);
                }
                previous = entry.getKey();
            }
        }

        @SuppressWarnings("unchecked")
        private static Map<String, Object> children(Object node) {
            TreeMap<String, Object> sorted = new TreeMap<>(KEY_ORDER);
            if (node instanceof Map) {
                sorted.putAll((Map<String, Object>) node);
            }
            return sorted;
        }
    }
}
