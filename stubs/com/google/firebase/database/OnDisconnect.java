// Stand-in for Firebase Realtime Database's OnDisconnect. The in-memory tree lives in the app's own
// process, so the connection never drops and a write queued for a disconnect never becomes due.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class OnDisconnect {

    OnDisconnect() {
    }

    /** Accepts the write for a disconnect that cannot happen in-process. */
    public Task<Void> setValue(Object value) {
        return FirebaseDatabase.complete();
    }
}
