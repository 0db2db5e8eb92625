// Stand-in for the Firebase Storage SDK: an upload or download that copies a file on a background
// thread, posting progress and completion to the main looper. Task calls go to a TaskCompletionSource.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class StorageTask extends Task<StorageTask.TaskSnapshot> {
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = source.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();

    void start(File from, File to, String missingMessage) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // With stubs.offline set, the copy fails at once, whereas the real SDK keeps
                // retrying until its retry time limit runs out.
                if (Boolean.getBoolean("stubs.offline")) throw new IOException(StorageReference.OFFLINE);
                if (!from.isFile()) throw new IOException(missingMessage);
                long total = from.length();
                long done = 0;
                to.getAbsoluteFile().getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                    byte[] buf = new byte[1024 * 1024];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        TaskSnapshot progress = new TaskSnapshot(done, total);
                        main.post(() -> {
                            for (OnProgressListener<? super TaskSnapshot> l : progressListeners) l.onProgress(progress);
                        });
                    }
                }
                TaskSnapshot result = new TaskSnapshot(done, total);
                main.post(() -> source.setResult(result));
            } catch (IOException e) {
                main.post(() -> source.setException(e));
            }
        }, "storage-copy").start();
    }

    public StorageTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    @Override public boolean isComplete() { return task.isComplete(); }
    @Override public boolean isSuccessful() { return task.isSuccessful(); }
    /**
     * This is always false here, since nothing ever cancels the source, unlike a real StorageTask
     * stopped by cancel().
     */
    @Override public boolean isCanceled() { return task.isCanceled(); }
    @Override public TaskSnapshot getResult() { return task.getResult(); }
    @Override public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X { return task.getResult(type); }
    @Override public Exception getException() { return task.getException(); }

    @Override
    public StorageTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) {
        task.addOnSuccessListener(l);
        return this;
    }

    @Override
    public StorageTask addOnSuccessListener(Executor e, OnSuccessListener<? super TaskSnapshot> l) {
        task.addOnSuccessListener(e, l);
        return this;
    }

    @Override
    public StorageTask addOnSuccessListener(Activity a, OnSuccessListener<? super TaskSnapshot> l) {
        task.addOnSuccessListener(a, l);
        return this;
    }

    @Override
    public StorageTask addOnFailureListener(OnFailureListener l) {
        task.addOnFailureListener(l);
        return this;
    }

    @Override
    public StorageTask addOnFailureListener(Executor e, OnFailureListener l) {
        task.addOnFailureListener(e, l);
        return this;
    }

    @Override
    public StorageTask addOnFailureListener(Activity a, OnFailureListener l) {
        task.addOnFailureListener(a, l);
        return this;
    }

    /** Listeners get this task (not the inner one), like with the real SDK. */
    @Override
    public StorageTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> l) {
        task.addOnCompleteListener(t -> l.onComplete(this));
        return this;
    }

    /** Progress of an upload (UploadTask.TaskSnapshot) or a download (FileDownloadTask.TaskSnapshot). */
    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
