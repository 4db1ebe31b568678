// Stand-in for Firebase Realtime Database's ServerValue: a marker the in-memory tree replaces when it writes.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    /** Stored as System.currentTimeMillis() at the write. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
