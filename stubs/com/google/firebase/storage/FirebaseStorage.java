// Stand-in for Firebase Storage: the bucket is the folder files/storage/ of the app, with the
// metadata of each stored file kept in memory. The folder is found through the Context given to
// init(Context), which the start-up provider (FirebaseInitProvider) calls, as Firebase is initialised
// by its own provider when a real app starts.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    private static Context sContext;
    private static FirebaseStorage sInstance;

    final Map<String, StorageMetadata> metadata = new HashMap<>();

    public static synchronized FirebaseStorage getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseStorage();
        }
        return sInstance;
    }

    /** Stand-in hook: the app's Context, whose files folder holds the bucket. */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Stand-in hook: empties the bucket. */
    public static synchronized void reset() {
        if (sContext != null) {
            delete(root());
        }
        sInstance = null;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    static synchronized Context context() {
        if (sContext == null) {
            throw new IllegalStateException("FirebaseStorage.init(Context) was not called in this process");
        }
        return sContext;
    }

    static File root() {
        return new File(context().getFilesDir(), "storage");
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
