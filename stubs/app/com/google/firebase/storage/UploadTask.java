// Stand-in for Firebase Storage's UploadTask: the Task of a blob being copied in.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    public static class TaskSnapshot {
    }

    UploadTask(Callable<TaskSnapshot> work) {
        super(work);
    }
}
