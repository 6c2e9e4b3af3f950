// Stand-in for Firebase Storage's FileDownloadTask: the Task of a blob being copied out to a file.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {
    public static class TaskSnapshot {
    }

    FileDownloadTask(Callable<TaskSnapshot> work) {
        super(work);
    }
}
