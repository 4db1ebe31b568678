// Stand-in for Firebase Storage's FileDownloadTask: the Task of a getFile.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask(Task<TaskSnapshot> task) {
        super(task);
    }

    /** What the app's success listeners receive; they read nothing from it. */
    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
