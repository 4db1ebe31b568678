// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: keeps the topics subscribed to.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static FirebaseMessaging sInstance;

    private final Set<String> topics = new TreeSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    /** Stand-in hook: drops every subscription. */
    public static synchronized void reset() {
        sInstance = null;
    }

    /** Stand-in hook: the topics subscribed to now. */
    public synchronized Set<String> getTopics() {
        return new TreeSet<>(topics);
    }

    /**
     * Stores any topic and returns an already finished Task, unlike the real FirebaseMessaging,
     * which rejects malformed topic names and completes only once the server subscription succeeds
     * or fails.
     */
    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        Log.i(TAG, "subscribeToTopic: " + topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.i(TAG, "unsubscribeFromTopic: " + topic);
        return Tasks.forResult(null);
    }
}
