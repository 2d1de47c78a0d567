// Stand-in for Firebase Storage (not served by any registry here): an upload that is over when it is
// made, answered through the real play-services Task, so its listeners run on the main thread.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class UploadTask {
    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public static class TaskSnapshot {
        private final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    /** The copy is made at once: progress is told once, when all of it is there. */
    public UploadTask addOnProgressListener(final OnProgressListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(new OnSuccessListener<TaskSnapshot>() {
            @Override
            public void onSuccess(TaskSnapshot snapshot) {
                listener.onProgress(snapshot);
            }
        });
        return this;
    }
}
