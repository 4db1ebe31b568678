// Stand-in for Firebase Storage's StorageReference: a path in the bucket, kept as a file under the
// app's files folder (files/storage/<path>). Transfers run at once; the returned Task posts its
// listeners on the main looper.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.append(childPath.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(storage, childPath.toString());
    }

    /**
     * Like putBytes and getFile, this runs at once on the calling thread, unlike Firebase, which
     * transfers in the background.
     */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            InputStream in = FirebaseStorage.context().getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException("Cannot read " + uri);
            }
            upload(in, metadata, source);
        } catch (IOException | RuntimeException e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }

    public UploadTask putBytes(byte[] bytes) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            upload(new ByteArrayInputStream(bytes), new StorageMetadata.Builder().build(), source);
        } catch (IOException | RuntimeException e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }

    public FileDownloadTask getFile(File destination) {
        TaskCompletionSource<FileDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            copy(new FileInputStream(storedFile()), destination);
            source.setResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException | RuntimeException e) {
            source.setException(e);
        }
        return new FileDownloadTask(source.getTask());
    }

    public Task<Void> delete() {
        File file = storedFile();
        if (!file.delete()) {
            // A missing object fails with FileNotFoundException here, unlike Firebase, which fails
            // with a StorageException.
            return Tasks.forException(new FileNotFoundException("Object does not exist at location /" + path));
        }
        storage.metadata.remove(path);
        return Tasks.forResult(null);
    }

    public Task<StorageMetadata> getMetadata() {
        // Metadata is kept only in memory, so files left by an earlier process have none, unlike
        // Firebase, which stores it with the object.
        StorageMetadata metadata = storage.metadata.get(path);
        if (metadata == null) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location /" + path));
        }
        return Tasks.forResult(metadata);
    }

    private void upload(InputStream in, StorageMetadata metadata,
                        TaskCompletionSource<UploadTask.TaskSnapshot> source) throws IOException {
        if (path.isEmpty()) {
            in.close();
            throw new IOException("Cannot upload to the root of the bucket");
        }
        File file = storedFile();
        copy(in, file);
        storage.metadata.put(path, metadata != null ? metadata : new StorageMetadata.Builder().build());
        // The download URL is a file Uri of the local copy, unlike Firebase's https URL.
        source.setResult(new UploadTask.TaskSnapshot(Uri.fromFile(file)));
    }

    private File storedFile() {
        return new File(FirebaseStorage.root(), path);
    }

    private static void copy(InputStream in, File destination) throws IOException {
        try {
            File parent = destination.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
